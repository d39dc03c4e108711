/*
 * Turns a request bean into query parameters. An implementation may throw or return null.
 */
package com.qihoo.mm.camera.v5.appupdate.api;

import java.util.Map;

public interface RequestParamsBuilder <NetRequestBean>{
    Map<String,String> build(NetRequestBean requestBean) throws Exception ;
}
