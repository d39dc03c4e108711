/*
 * Supplies no check-update parameters. Returning null makes the helper send only its common
 * parameters.
 */
package com.qihoo.mm.camera.v5.appupdate.domain.checkupdate;

import com.qihoo.mm.camera.v5.appupdate.api.RequestParamsBuilder;

import java.util.Map;

public class CheckUpdateParams implements RequestParamsBuilder<CheckUpdateRequest> {


    @Override
    public Map<String, String> build(CheckUpdateRequest requestBean) {

        return null;
    }



}
