// Stand-in for the app's Play billing public key holder: no key is made here; the billing stand-in needs none.
package com.qihoo.mm.camera.payment.util;

public class BillingKeys {
    public static String getPublicKey() {
        return "";
    }
}
