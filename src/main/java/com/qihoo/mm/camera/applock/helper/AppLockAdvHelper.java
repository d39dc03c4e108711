/*
 * Requests and reads the app lock ad group for users who are not VIP, using the same group id for
 * the request and for the lookup. For VIP users both calls do nothing.
 */
package com.qihoo.mm.camera.applock.helper;

import com.meldabex.adv.help.AdvDataHelper;
import com.meldabex.adv.help.entity.AdvData;
import com.qihoo.mm.camera.utils.vip.VipUtil;

import java.util.ArrayList;
import java.util.List;

public class AppLockAdvHelper {

    /**
     * Request adv data
     */
    public static void requestAdvGroup() {
        if (!VipUtil.isVip()) {
            AdvDataHelper.getInstance().beginRequestAdvGroup(793);
        }
    }

    /**
     * Get app lock adv list
     */
    public static List<AdvData> getAdvList() {
        // A new list is returned on every call and is left empty for VIP users, so callers never
        // get null.
        List<AdvData> advDataList = new ArrayList<>();
        if (!VipUtil.isVip()) {
            AdvDataHelper.getInstance()
                    .getAdvData(793, advDataList);
        }

        return advDataList;
    }
}
