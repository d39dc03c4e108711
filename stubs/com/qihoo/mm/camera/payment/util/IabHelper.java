// Stand-in for the Google Play In-app Billing v3 helper (IabHelper): Play billing is not on this host, so setup
// answers BILLING_UNAVAILABLE and every query or purchase made without setup fails as the helper would: the app
// stays unpaid.
package com.qihoo.mm.camera.payment.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, PaymentResult info);
    }

    public static class IabAsyncInProgressException extends Exception {
    }

    private boolean disposed;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable, String tag) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
    }

    public boolean isSetupDone() {
        return false;
    }

    public boolean isDisposed() {
        return disposed;
    }

    private void checkSetupDone(String operation) {
        throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
    }

    public void queryInventoryWithDetailsAsync(boolean querySkuDetails, List<String> itemSkus, List<String> subsSkus,
                                               QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
