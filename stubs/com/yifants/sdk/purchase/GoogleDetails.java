package com.yifants.sdk.purchase;

/**
 * Stand-in for the purchase helper's product details.
 */
public class GoogleDetails {
    private final String productId;
    private final String formattedPrice;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    public GoogleDetails(String productId, String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
        this.productId = productId;
        this.formattedPrice = formattedPrice;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
