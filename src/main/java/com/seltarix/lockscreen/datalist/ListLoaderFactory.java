/*
 * Builds the three list loaders with their file names, key identifiers and filtering modes. The
 * charging and kill lists share key identifier 5 and are filtered, while the white list uses 6 and
 * is read whole.
 */
package com.seltarix.lockscreen.datalist;

import android.content.Context;

public class ListLoaderFactory {
    public static ListFileLoader createWhiteList(Context context, String tagName) {
        return new ListFileLoader(context, "o_m_w.dat", 6, false, tagName);
    }

    public static ListFileLoader createChargingList(Context context) {
        return new ListFileLoader(context, "o_m_c.dat", 5, true,
                "OtherChargingPkgsManager");
    }

    public static ListFileLoader createKillList(Context context) {
        return new ListFileLoader(context, "o_m_c_k.dat", 5, true,
                "Other2BeKilledListManager");
    }
}
