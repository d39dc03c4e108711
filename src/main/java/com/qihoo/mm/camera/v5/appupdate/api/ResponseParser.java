/*
 * Converts decrypted response text into the domain's typed response bean.
 */
package com.qihoo.mm.camera.v5.appupdate.api;

public interface ResponseParser<NetRespondBean> {
    NetRespondBean parse(String responseInfo);
}
