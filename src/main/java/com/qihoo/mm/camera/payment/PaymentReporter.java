package com.qihoo.mm.camera.payment;

import com.qihoo.mm.camera.support.StatsReporter;

/**
 * Stats events of the in-app purchases made from the store.
 */
public class PaymentReporter {
    public static final int EVENT_PURCHASED = 32026;
    public static final int EVENT_OWNED = 32027;
    public static final int EVENT_ERROR = 32028;

    public static void reportPurchased() {
        StatsReporter.report(EVENT_PURCHASED);
    }

    /** The goods were owned already. */
    public static void reportCancel() {
        StatsReporter.report(EVENT_OWNED);
    }

    public static void reportError(int errorCode) {
        StatsReporter.report(EVENT_ERROR, String.valueOf(errorCode));
    }
}
