package com.qihoo.mm.camera.payment;

import com.qihoo.mm.camera.R;
import com.qihoo360.mobilesafe.util.ToastHelper;

/**
 * The toasts shown after a billing call, by PurchaseManager's result codes.
 */
public class PurchaseToasts {
    public static void showSuccessToast() {
        ToastHelper.getInstance().show(R.string.purchase_success);
    }

    public static void showAlreadyOwnedToast() {
        ToastHelper.getInstance().show(R.string.purchase_already_owned);
    }

    /**
     * 1 is the user's own cancel and shows nothing; 3 billing unavailable, 7 already owned, 9 no
     * network; any other code is a failed purchase.
     */
    public static void showResultToast(int code) {
        if (code == 1) {
            return;
        }
        switch (code) {
            case 3:
                ToastHelper.getInstance().show(R.string.purchase_billing_unavailable);
                break;
            case 7:
                showAlreadyOwnedToast();
                break;
            case 9:
                ToastHelper.getInstance().show(R.string.network_unavailable);
                break;
            default:
                ToastHelper.getInstance().show(R.string.purchase_failed);
        }
    }
}
