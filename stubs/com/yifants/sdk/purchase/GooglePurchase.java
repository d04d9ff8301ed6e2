package com.yifants.sdk.purchase;

/**
 * Stand-in for the verifier's answer about one purchase. Purchase state 0 and billing response 0
 * mean a confirmed purchase.
 */
public class GooglePurchase {
    private final String productId;
    private final String price;
    private final String priceCurrencyCode;
    private final String orderId;
    private final String purchaseType;
    private final int purchaseState;
    private final int billingResponse;

    public GooglePurchase(String productId, String price, String priceCurrencyCode, String orderId,
                          String purchaseType, int purchaseState, int billingResponse) {
        this.productId = productId;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.orderId = orderId;
        this.purchaseType = purchaseType;
        this.purchaseState = purchaseState;
        this.billingResponse = billingResponse;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseType() {
        return purchaseType;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public int getBillingResponse() {
        return billingResponse;
    }

    @Override
    public String toString() {
        return "GooglePurchase{productId=" + productId + ", price=" + price + ", currency=" + priceCurrencyCode
                + ", orderId=" + orderId + ", type=" + purchaseType + ", purchaseState=" + purchaseState
                + ", billingResponse=" + billingResponse + "}";
    }
}
