// Stand-in for the In-app Billing v3 helper's SkuDetails: a product's price.
package com.qihoo.mm.camera.payment.util;

public class SkuDetails {
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    public SkuDetails(String price, long priceAmountMicros, String priceCurrencyCode) {
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
