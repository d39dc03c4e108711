/*
 * Binds one request type to its URL path, its parameter builder and its response parser.
 */
package com.qihoo.mm.camera.v5.appupdate.api;

public interface ApiDomain<NetRequestBean, NetRespondBean> {
    String getPath();
    RequestParamsBuilder<NetRequestBean> getParamsBuilder();
    ResponseParser<NetRespondBean> getParser();
}
