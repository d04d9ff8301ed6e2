package com.yifants.sdk.purchase;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Stand-in for the purchase helper over Google Play Billing. The Play Store is not here: the store
 * lists the products of the data file products.properties beside this class, as the Play Console
 * holds them, and the buyer doesn't pay, so every purchase is canceled unless a test's own call
 * answers paid or pending. Purchases are the real Play Billing
 * {@link Purchase}, made from their JSON. Listeners are answered at once, on the calling thread.
 */
public class GoogleBillingUtil {
    private static final GoogleBillingUtil instance = new GoogleBillingUtil();
    /** Purchase states as the purchase JSON holds them. */
    private static final int JSON_PURCHASED = 0;
    private static final int JSON_PENDING = 4;

    private final Map<String, GoogleDetails> products = new LinkedHashMap<>();
    /** Every purchase made, by order id. */
    private final Map<String, Purchase> purchases = new LinkedHashMap<>();
    private final Set<String> consumedTokens = new HashSet<>();
    private final Map<String, Integer> orderStatuses = new HashMap<>();
    private int payment = Purchase.PurchaseState.UNSPECIFIED_STATE;
    private List<String> inAppSKUS = new ArrayList<>();
    private boolean autoConsumeAsync;
    private VerifyPurchaseUtil verifyPurchaseUtil;
    private OnStartSetupFinishedListener onStartSetupFinishedListener;
    private OnQueryFinishedListener onQueryFinishedListener;
    private OnPurchaseFinishedListener onPurchaseFinishedListener;
    private OnConsumeFinishedListener onConsumeFinishedListener;
    private OnQueryHistoryQurchaseListener onQueryHistoryQurchaseListener;
    private OnQueryPurchasesAsyncListener onQueryPurchasesAsyncListener;

    public interface OnStartSetupFinishedListener {
        void onSetupSuccess();

        void onSetupFail(int responseCode);

        void onSetupError();
    }

    public interface OnQueryFinishedListener {
        void onQuerySuccess(String type, List<GoogleDetails> googleDetails);

        void onQueryFail(int responseCode, String msg, List<GoogleDetails> googleDetails);

        void onQueryError();
    }

    public interface OnQueryUnConsumeOrderListener {
        void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> allHistory);

        void onQueryUnConsumeFail(int responseCode, String msg);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseCompleted(int responseCode, Purchase purchase);

        void onPurchasePending(int responseCode, Purchase purchase);

        void onPurchaseCanceled();

        void onPurchaseFailed(int responseCode);

        void onPurchaseError(String exceptionDetail);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeSuccess(String purchaseToken);

        void onConsumeFail(int responseCode, String msg);

        void onRepeatConsume(String purchaseToken);
    }

    public interface OnQueryHistoryQurchaseListener {
        void onPurchaseHistoryResponse(String type, int responseCode, List<Purchase> list);
    }

    public interface OnQueryPurchasesAsyncListener {
        void onQueryPurchasesAsyncCallback(String type, List<Purchase> list);
    }

    private GoogleBillingUtil() {
        Properties listed = new Properties();
        try (InputStream in = GoogleBillingUtil.class.getResourceAsStream("products.properties")) {
            listed.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("products unreadable", e);
        }
        for (String productId : listed.stringPropertyNames()) {
            String[] price = listed.getProperty(productId).split(",");
            products.put(productId, new GoogleDetails(productId, price[0], Long.parseLong(price[1]), price[2]));
        }
    }

    public static GoogleBillingUtil getInstance() {
        return instance;
    }

    /**
     * Test hook: the buyer's next answer. Paid completes the pending purchases, or, with none,
     * pays for the next purchase; pending leaves the next purchase pending.
     */
    public synchronized void answerPayment(int purchaseState) {
        payment = purchaseState;
        if (purchaseState != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        for (Purchase purchase : new ArrayList<>(purchases.values())) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                record(purchase.getOrderId(), purchase.getPurchaseToken(), purchase.getProducts().get(0), JSON_PURCHASED);
                payment = Purchase.PurchaseState.UNSPECIFIED_STATE;
            }
        }
    }

    public GoogleBillingUtil setDebugAble(boolean debugAble) {
        return this;
    }

    public GoogleBillingUtil setAutoVerifyPurchase(VerifyPurchaseUtil verifyPurchaseUtil) {
        this.verifyPurchaseUtil = verifyPurchaseUtil;
        return this;
    }

    public GoogleBillingUtil setInAppSKUS(String[] skus) {
        inAppSKUS = Arrays.asList(skus);
        return this;
    }

    public GoogleBillingUtil setAutoConsumeAsync(boolean autoConsumeAsync) {
        this.autoConsumeAsync = autoConsumeAsync;
        return this;
    }

    public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener listener) {
        onStartSetupFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryFinishedListener(OnQueryFinishedListener listener) {
        onQueryFinishedListener = listener;
        return this;
    }

    /**
     * Nothing here queries unconsumed orders through the verifier, so this listener is never told.
     */
    public GoogleBillingUtil setOnQueryUnConsumeOrderListener(OnQueryUnConsumeOrderListener listener) {
        return this;
    }

    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
        onPurchaseFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnConsumeFinishedListener(OnConsumeFinishedListener listener) {
        onConsumeFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryHistoryQurchaseListener(OnQueryHistoryQurchaseListener listener) {
        onQueryHistoryQurchaseListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryPurchasesAsyncListener(OnQueryPurchasesAsyncListener listener) {
        onQueryPurchasesAsyncListener = listener;
        return this;
    }

    public GoogleBillingUtil build(Activity activity) {
        onStartSetupFinishedListener.onSetupSuccess();
        return this;
    }

    public synchronized void queryInventoryInApp() {
        List<GoogleDetails> details = new ArrayList<>();
        for (String sku : inAppSKUS) {
            if (products.containsKey(sku)) {
                details.add(products.get(sku));
            }
        }
        onQueryFinishedListener.onQuerySuccess(BillingClient.ProductType.INAPP, details);
    }

    public synchronized void purchaseInApp(Activity activity, String sku) {
        if (!products.containsKey(sku)) {
            onPurchaseFinishedListener.onPurchaseFailed(BillingResponseCode.ITEM_UNAVAILABLE);
            return;
        }
        for (Purchase owned : ownedPurchases()) {
            if (owned.getProducts().contains(sku)) {
                onPurchaseFinishedListener.onPurchaseFailed(BillingResponseCode.ITEM_ALREADY_OWNED);
                return;
            }
        }
        int answer = payment;
        payment = Purchase.PurchaseState.UNSPECIFIED_STATE;
        if (answer == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            onPurchaseFinishedListener.onPurchaseCanceled();
            return;
        }
        int number = purchases.size() + 1;
        Purchase purchase = record("GPA.0000-0000-0000-" + number, "token-" + number, sku,
                answer == Purchase.PurchaseState.PURCHASED ? JSON_PURCHASED : JSON_PENDING);
        if (answer == Purchase.PurchaseState.PENDING) {
            onPurchaseFinishedListener.onPurchasePending(BillingResponseCode.OK, purchase);
            return;
        }
        onPurchaseFinishedListener.onPurchaseCompleted(BillingResponseCode.OK, purchase);
        if (autoConsumeAsync) {
            consumeAsync(purchase.getPurchaseToken());
        }
        if (verifyPurchaseUtil != null) {
            verifyPurchaseUtil.verify(purchase);
        }
    }

    public synchronized void consumeAsync(String purchaseToken) {
        if (consumedTokens.contains(purchaseToken)) {
            onConsumeFinishedListener.onRepeatConsume(purchaseToken);
            return;
        }
        for (Purchase purchase : purchases.values()) {
            if (purchase.getPurchaseToken().equals(purchaseToken)
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                consumedTokens.add(purchaseToken);
                onConsumeFinishedListener.onConsumeSuccess(purchaseToken);
                return;
            }
        }
        onConsumeFinishedListener.onConsumeFail(BillingResponseCode.ITEM_NOT_OWNED, "no paid purchase for " + purchaseToken);
    }

    public synchronized void updateStatus(String orderId, int status) {
        orderStatuses.put(orderId, status);
    }

    public synchronized void queryPurchasesInApp() {
        onQueryPurchasesAsyncListener.onQueryPurchasesAsyncCallback(BillingClient.ProductType.INAPP, ownedPurchases());
    }

    public synchronized void queryHistoryInApp() {
        onQueryHistoryQurchaseListener.onPurchaseHistoryResponse(BillingClient.ProductType.INAPP,
                BillingResponseCode.OK, new ArrayList<>(purchases.values()));
    }

    synchronized GoogleDetails getDetails(String productId) {
        return products.get(productId);
    }

    synchronized boolean isPaid(String orderId) {
        Purchase purchase = purchases.get(orderId);
        return purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
    }

    /** The purchases, paid or pending, that are not consumed. */
    private List<Purchase> ownedPurchases() {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : purchases.values()) {
            if (!consumedTokens.contains(purchase.getPurchaseToken())) {
                owned.add(purchase);
            }
        }
        return owned;
    }

    private Purchase record(String orderId, String purchaseToken, String sku, int jsonPurchaseState) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", orderId)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", jsonPurchaseState)
                    .put("purchaseToken", purchaseToken);
            Purchase purchase = new Purchase(json.toString(), "");
            purchases.put(orderId, purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
