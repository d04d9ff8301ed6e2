package com.yifants.sdk.purchase;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

/**
 * Stand-in for the purchase verifier. Its verification server is not here: it confirms exactly the
 * purchases the stand-in store recorded as paid, at once.
 */
public class VerifyPurchaseUtil {
    private static final VerifyPurchaseUtil instance = new VerifyPurchaseUtil();

    private OnVerifyPurchaseListener listener;

    public interface OnVerifyPurchaseListener {
        void onVerifyFinish(GooglePurchase purchase);

        void onVerifyError(int responseCode, GooglePurchase purchase);
    }

    public static VerifyPurchaseUtil getInstance() {
        return instance;
    }

    /**
     * Answers come at once here, so there is no time to bound.
     */
    public VerifyPurchaseUtil setMaxVerifyTime(int seconds) {
        return this;
    }

    public VerifyPurchaseUtil setOnVerifyPurchaseListener(OnVerifyPurchaseListener listener) {
        this.listener = listener;
        return this;
    }

    public VerifyPurchaseUtil build(Activity activity) {
        return this;
    }

    void verify(Purchase purchase) {
        GoogleBillingUtil store = GoogleBillingUtil.getInstance();
        String productId = purchase.getProducts().get(0);
        GoogleDetails details = store.getDetails(productId);
        boolean paid = store.isPaid(purchase.getOrderId());
        GooglePurchase answer = new GooglePurchase(productId, details.getFormattedPrice(),
                details.getPriceCurrencyCode(), purchase.getOrderId(), BillingClient.ProductType.INAPP,
                paid ? 0 : 1, paid ? BillingClient.BillingResponseCode.OK : BillingClient.BillingResponseCode.ERROR);
        if (paid) {
            listener.onVerifyFinish(answer);
        } else {
            listener.onVerifyError(BillingClient.BillingResponseCode.ERROR, answer);
        }
    }
}
