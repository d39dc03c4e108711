package com.qihoo.mm.camera.v5.appupdate.domain.checkupdate;

/**
 * Has no fields. Its class alone selects CheckUpdateDomain in the helper's lookup.
 */
public class CheckUpdateRequest {

}
