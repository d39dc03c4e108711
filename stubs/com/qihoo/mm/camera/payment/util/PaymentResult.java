// Stand-in for the In-app Billing v3 helper's purchase record.
package com.qihoo.mm.camera.payment.util;

public class PaymentResult {
    private final String itemType;
    private final String sku;
    private final int purchaseState;

    public PaymentResult(String itemType, String sku, int purchaseState) {
        this.itemType = itemType;
        this.sku = sku;
        this.purchaseState = purchaseState;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
