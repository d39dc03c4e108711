/*
 * Describes the check-update call. Requests go to the upgrade path and add no parameters of their
 * own, and replies are parsed into a CheckUpdateRespondBean. Each getter creates a new builder or
 * parser instance on every call.
 */
package com.qihoo.mm.camera.v5.appupdate.domain.checkupdate;

import com.qihoo.mm.camera.v5.appupdate.api.ApiDomain;
import com.qihoo.mm.camera.v5.appupdate.api.RequestParamsBuilder;
import com.qihoo.mm.camera.v5.appupdate.api.ResponseParser;

public class CheckUpdateDomain implements ApiDomain<CheckUpdateRequest,CheckUpdateRespondBean> {

    @Override
    public String getPath() {
        return "upgrade";
    }

    @Override
    public RequestParamsBuilder<CheckUpdateRequest> getParamsBuilder() {
        return new CheckUpdateParams();
    }

    @Override
    public ResponseParser<CheckUpdateRespondBean> getParser() {
        return new CheckUpdateParser();
    }
}
