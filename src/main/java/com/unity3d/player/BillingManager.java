/*
 * Bridges Google Play in-app billing to the Unity side. The constructor builds a purchase verifier
 * and a billing helper, and registers this object as the listener for each callback interface it
 * implements, so billing results come back through the methods below. Unity starts flows with
 * OnPay and GetPurchaseDetails. The callbacks report back to the "UnityBridge" object through
 * UnitySendMessage, mostly as pipe-separated strings whose first field is a status code.
 * Auto-consume is turned off, so purchases are consumed only where this class calls consumeAsync:
 * after completion, or when a purchase query finds them again.
 */
package com.unity3d.player;

import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.yifants.sdk.purchase.GoogleBillingUtil;
import com.yifants.sdk.purchase.GoogleDetails;
import com.yifants.sdk.purchase.GooglePurchase;
import com.yifants.sdk.purchase.VerifyPurchaseUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager implements VerifyPurchaseUtil.OnVerifyPurchaseListener,
        GoogleBillingUtil.OnStartSetupFinishedListener,
        GoogleBillingUtil.OnQueryFinishedListener,
        GoogleBillingUtil.OnQueryUnConsumeOrderListener,
        GoogleBillingUtil.OnPurchaseFinishedListener,
        GoogleBillingUtil.OnConsumeFinishedListener,
        GoogleBillingUtil.OnQueryHistoryQurchaseListener,
GoogleBillingUtil.OnQueryPurchasesAsyncListener
{

    /**
     * Passed to the billing helper through setAutoVerifyPurchase, so verification results arrive
     * in onVerifyFinish and onVerifyError rather than being requested here.
     */
    VerifyPurchaseUtil verifyPurchaseUtil;
    private GoogleBillingUtil googleBillingUtil;
    /**
     * SKU of the most recent OnPay call. The cancel and failure reports append it because those
     * callbacks carry no product of their own.
     */
    private String billingSku;
    /**
     * Static and shared by all instances. Only onSetupSuccess sets it to true, and nothing in this
     * class sets it back to false.
     */
    public static boolean isReady=false;
    /**
     * Gates onQuerySuccess: price results are forwarded to Unity only after GetPurchaseDetails has
     * set it, so query results that arrive before that first call are dropped.
     */
    private boolean isManualGet;
    final boolean autoVerifyAble = true;

    /**
     * In-app product IDs registered with the billing helper through setInAppSKUS in the
     * constructor.
     */
    final String[] inAppSKUS = new String[]{
            "g7_asba012505003.300gems.249", "g7_asba012505003.1800gems.999",
            "g7_asba012505003.3600gems.1599", "g7_asba012505003.5000gems.2599",
            "g7_asba012505003.12000gems.4999", "g7_asba012505003.30000gems.9999",
            "g7_asba012505003.piggy1.299", "g7_asba012505003.piggy2.299",
            "g7_asba012505003.piggy3.299", "g7_asba012505003.piggy4.349",
            "g7_asba012505003.piggy5.349", "g7_asba012505003.piggy6.349",
            "g7_asba012505003.piggy7.399", "g7_asba012505003.piggy8.399",
            "g7_asba012505003.piggy9.449", "g7_asba012505003.piggy10.449",
            "g7_asba012505003.piggy11.499", "g7_asba012505003.newbiebundle.299",
            "g7_asba012505003.noadspack.2499"
    };

    /**
     * Sets isManualGet before starting the inventory query so that onQuerySuccess forwards each
     * product's details. The flag stays set afterwards, so later query results are forwarded as
     * well.
     */
    public void GetPurchaseDetails() {
        {
            isManualGet=true;
            googleBillingUtil.queryInventoryInApp();
        }
    }
    /**
     * Records the SKU before launching the purchase flow on the current Unity activity. The
     * outcome arrives later in one of the onPurchase* callbacks, and the cancel and failure ones
     * read billingSku.
     */
    public void OnPay(String sku) {
        log("OnPayAndroid : " + sku);
        billingSku = sku;
        googleBillingUtil.purchaseInApp(UnityPlayer.currentActivity, sku);
    }
    /**
     * English-locale formatter for prices in the verify callbacks, so the decimal separator is a
     * dot whatever the device locale; for example, 2.99 formats as "2.99" rather than "2,99".
     */
    private DecimalFormat floatFormat = (DecimalFormat)DecimalFormat.getInstance(Locale.ENGLISH);
    /**
     * Must run after UnityPlayer.currentActivity is set, because both helpers are built against
     * that activity. The verifier is built first because the billing helper takes it through
     * setAutoVerifyPurchase.
     */
    public BillingManager() {
        verifyPurchaseUtil = VerifyPurchaseUtil.getInstance().setMaxVerifyTime(15).setOnVerifyPurchaseListener(this).build(UnityPlayer.currentActivity);
        googleBillingUtil = GoogleBillingUtil
                .getInstance()
                .setDebugAble(UnityBridge.isShowLog)
                .setAutoVerifyPurchase(verifyPurchaseUtil)
                .setInAppSKUS(inAppSKUS)
                .setAutoConsumeAsync(false)
                .setOnStartSetupFinishedListener(this)
                .setOnQueryFinishedListener(this)
                .setOnQueryUnConsumeOrderListener(this)
                .setOnPurchaseFinishedListener(this)
                .setOnConsumeFinishedListener(this)
                .setOnQueryHistoryQurchaseListener(this)
                .setOnQueryPurchasesAsyncListener(this)
                .build(UnityPlayer.currentActivity);


    }

    /**
     * Marks the order with status 1 in the billing helper, unlike the 2 used when a purchase is
     * recovered by query. Then, for each product in the purchase, it requests consumption of the
     * purchase token and sends that product ID to Unity's PaySuccessCallBack. Consume outcomes are
     * only logged.
     */
    @Override
    public void onPurchaseCompleted(int responseCode, Purchase purchase) {
        log("[onPurchaseSuccess] 购买成功 " + "responseCode: " + responseCode + "   " + purchase.getPurchaseState());
        GoogleBillingUtil.getInstance().updateStatus(purchase.getOrderId(), 1);
        List<String> products = purchase.getProducts();
        for (String product:products
             ) {
            //消耗
            GoogleBillingUtil.getInstance().consumeAsync(purchase.getPurchaseToken());
            UnityPlayer.UnitySendMessage("UnityBridge", "PaySuccessCallBack", product);
        }

    }

    /**
     * Only logs and, when logging is on, shows a toast; nothing is sent to Unity. A pending
     * purchase is handled later only if a purchase query returns it as PURCHASED (see
     * onQueryPurchasesAsyncCallback).
     */
    @Override
    public void onPurchasePending(int responseCode, Purchase purchase) {
        log("[onPurchasePending] Purchase on Pending，等待用户完成购买" + purchase + "  " + purchase.getPurchaseState());
        // Toasts must be shown on the UI thread, so the work is posted there instead of running on
        // whichever thread delivered this callback.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (UnityBridge.isShowLog) {
                    Toast.makeText(UnityPlayer.currentActivity, "Purchase on Pending，等待用户完成购买", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Reports "2|<sku>" to Unity's OnPurchaseSuccess; for example, after OnPay("x"), a cancel
     * sends "2|x". Both the message and the toast are posted to the UI thread.
     */
    @Override
    public void onPurchaseCanceled() {
        log("[onPurchaseCanceled] 取消购买");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage("UnityBridge", "OnPurchaseSuccess", "2" + "|" + billingSku);
                if (UnityBridge.isShowLog) {
                    Toast.makeText(UnityPlayer.currentActivity, "取消购买", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Sends "1|<sku>" to Unity on the calling thread. ITEM_ALREADY_OWNED means an earlier purchase
     * of the product is still unconsumed, so owned in-app purchases are queried;
     * onQueryPurchasesAsyncCallback then consumes them and resends their SKUs to Unity.
     */
    @Override
    public void onPurchaseFailed(int responseCode) {
        log("[onPurchaseFailed] 购买失败 " + "responseCode: " + responseCode);
        UnityPlayer.UnitySendMessage("UnityBridge", "OnPurchaseSuccess", "1" + "|" + billingSku);
        if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {  //当前用户已拥有该商品
            //查询历史商品，进行商品发货和消耗
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    googleBillingUtil.queryPurchasesInApp();
                }
            });
        }
    }

    @Override
    public void onPurchaseError(String exceptionDetail) {
        log("[onPurchaseError] 购买出现异常:" + exceptionDetail);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (UnityBridge.isShowLog) {
                    Toast.makeText(UnityPlayer.currentActivity, "购买出现异常", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onConsumeSuccess(String purchaseToken) {
        log("[onConsumeSuccess] " + purchaseToken);

    }

    /**
     * A failed consume only logs here. The purchase stays owned, so a later ITEM_ALREADY_OWNED
     * failure or purchase query can pick it up again.
     */
    @Override
    public void onConsumeFail(int responseCode, String msg) {
        log("[onConsumeFail] " + msg);
    }

    @Override
    public void onRepeatConsume(String purchaseToken) {
        log("[onRepeatConsume] " + purchaseToken);
    }

    /**
     * Sends one OnPurchasePrice message per product, formatted as
     * id|formattedPrice|amount|currency, where amount is the micros divided by 1,000,000. For
     * example, 2990000 micros in USD gives "<id>|<formatted>|2.99|USD". The result string is
     * overwritten for each product, not accumulated.
     */
    @Override
    public void onQuerySuccess(String type, List<GoogleDetails> googleDetails) {
        if (isManualGet) {
            log("Send onQuerySuccess");
            String result = "";
            for (GoogleDetails details : googleDetails) {
                result = details.getProductId() +"|"+details.getFormattedPrice()+"|"+details.getPriceAmountMicros()/1000000.0+"|"+details.getPriceCurrencyCode();
                log("[onQuerySuccess] result=" + result);
                UnityPlayer.UnitySendMessage("UnityBridge", "OnPurchasePrice", result);
            }
        }
    }

    /**
     * Query failures and errors are only logged, so in these cases Unity receives no
     * OnPurchasePrice messages.
     */
    @Override
    public void onQueryFail(int responseCode, String msg, List<GoogleDetails> googleDetails) {
        log("[onQueryFail] " + msg + "  list=" + googleDetails);
    }

    @Override
    public void onQueryError() {
        log("[onQueryError]");
    }
    /**
     * On OK for type "inapp", collects product IDs and sends {"skus":"[a, b]"} to Unity's
     * OnPurchaseHistoryResponse. The list is stored as its toString text, not as a JSON array, and
     * an empty history gives "[]". Any other code or type sends the literal "fail".
     */
    @Override
    public void onPurchaseHistoryResponse(String type, int responseCode, List<Purchase> list) {

        log("[onPurchaseHistoryResponse]!!!");
        if (responseCode == BillingClient.BillingResponseCode.OK && type.equals("inapp")) {
            List<String> skus = new ArrayList<>();
            JSONObject jsonObject = new JSONObject();

            for (Purchase purchase : list) {
                // Only the first product ID of each history record is kept.
                skus.add(purchase.getProducts().get(0));
                log("[onPurchaseHistoryResponse] statue=" + purchase.getPurchaseState() + "  sku=" + purchase.getProducts().get(0));

            }
            try {
                jsonObject.putOpt("skus", skus.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UnityPlayer.UnitySendMessage("UnityBridge", "OnPurchaseHistoryResponse", jsonObject.toString());
        }else {
            log("[onPurchaseHistoryResponse] fail!!!");
            UnityPlayer.UnitySendMessage("UnityBridge", "OnPurchaseHistoryResponse", "fail");
        }
    }

    /**
     * Recovers in-app purchases that are owned but not consumed, for example after an
     * ITEM_ALREADY_OWNED failure. Each PURCHASED entry is marked with status 2 and its token is
     * consumed. Each of its product IDs is sent to Unity's OnPayRepairList so the game can grant
     * it. Types other than "inapp" are ignored.
     */
    @Override
    public void onQueryPurchasesAsyncCallback(String type, List<Purchase> list) {
        log("[onQueryPurchasesAsyncCallback] s=" + type);
        //查询订单，消耗已购买的订单并补发

        if (type.equals("inapp")) {
            for (Purchase p : list) {
                log("[onQueryPurchasesAsyncCallback] state=" + p.getPurchaseState() + "   "+p);
                // Pending purchases are left alone until they complete.
                if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    GoogleBillingUtil.getInstance().updateStatus(p.getOrderId(), 2);
                    GoogleBillingUtil.getInstance().consumeAsync(p.getPurchaseToken());
                    for (String sku : p.getProducts()) {
                        log("[onQueryPurchasesAsyncCallback] sku=" + sku + "  state= " + p.getPurchaseState());
                        UnityPlayer.UnitySendMessage("UnityBridge", "OnPayRepairList", sku);
                    }
                }
            }
        }
    }

    /**
     * isReady is static, so it can be read without this instance. The setup fail and error
     * callbacks below only log and do not change it.
     */
    @Override
    public void onSetupSuccess() {
        isReady = true;
        log("[onSetupSuccess] 初始化成功");
    }

    @Override
    public void onSetupFail(int responseCode) {
        log("[onSetupFail] 初始化失败 " + "Fail Code : " + responseCode);
    }

    @Override
    public void onSetupError() {
        log("[onSetupError] 初始化错误");
    }


    /**
     * Reports a verified purchase to OnPurchaseSuccess as
     * status|productId|price|currency|orderId|type. Status is "0" when the purchase state and
     * billing response are both 0, "1" for state 0 with another response, and "2" for state 1; any
     * other state sends nothing. For example, a price of "$2.99" becomes "2.99", giving
     * "0|<id>|2.99|USD|<order>|<type>".
     */
    @Override
    public void onVerifyFinish(GooglePurchase purchase) {
        log("[onVerifyFinish] " + purchase);
        // If getPrice holds no digits, GetNumber returns an empty string and parseDouble throws
        // NumberFormatException before any message is sent.
        double convert = Double.parseDouble(GetNumber(purchase.getPrice()));
        String price = floatFormat.format(convert);
        Log.e("Mylog", "PurchaseState="+purchase.getPurchaseState()
            +"  BillingResponse="+purchase.getBillingResponse()+" >>> getProductId=" + purchase.getProductId() + "|price=" + price+"|getPriceCurrencyCode="+purchase.getPriceCurrencyCode()+"|getOrderId="+purchase.getOrderId()+"|getPurchaseType="+purchase.getPurchaseType());

        if(purchase.getPurchaseState()== 0){
            if(purchase.getBillingResponse() == 0){

                UnityPlayer.UnitySendMessage("UnityBridge", "OnPurchaseSuccess",
                        "0"
                                +"|"+ purchase.getProductId()
                                +"|"+price
                                +"|"+ purchase.getPriceCurrencyCode()
                                +"|"+ purchase.getOrderId()
                                +"|"+ purchase.getPurchaseType());
            }else{
                UnityPlayer.UnitySendMessage("UnityBridge", "OnPurchaseSuccess",
                        "1"
                                +"|"+ purchase.getProductId()
                                +"|"+price
                                +"|"+ purchase.getPriceCurrencyCode()
                                +"|"+ purchase.getOrderId()
                                +"|"+ purchase.getPurchaseType());
            }
        }else if (purchase.getPurchaseState()==1){
            UnityPlayer.UnitySendMessage("UnityBridge", "OnPurchaseSuccess",
                    "2"
                            +"|"+ purchase.getProductId()
                            +"|"+price
                            +"|"+ purchase.getPriceCurrencyCode()
                            +"|"+ purchase.getOrderId()
                            +"|"+ purchase.getPurchaseType());
        }


    }
    /**
     * Sends status "3" with the same field layout as onVerifyFinish, whatever the responseCode,
     * which only appears in the log line.
     */
    @Override
    public void onVerifyError(int responseCode, GooglePurchase purchase) {
        log("[onVerifyError] " + purchase);
        double convert = Double.parseDouble(GetNumber(purchase.getPrice()));
        String price = floatFormat.format(convert);
        UnityPlayer.UnitySendMessage("UnityBridge", "OnPurchaseSuccess",
                "3"
                        +"|"+ purchase.getProductId()
                        +"|"+price
                        +"|"+ purchase.getPriceCurrencyCode()
                        +"|"+ purchase.getOrderId()
                        +"|"+ purchase.getPurchaseType());
        Log.e("Mylog", "[onVerifyError] 订单验证出错 sku: " + purchase.getProductId() + "; responseCode: " + responseCode);
    }




    /**
     * Unconsumed-order results are only logged; recovery of owned purchases goes through
     * onQueryPurchasesAsyncCallback.
     */
    @Override
    public void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> allHistory) {
        log("[onQueryUnConsumeSuccess] " + allHistory);
    }

    @Override
    public void onQueryUnConsumeFail(int responseCode, String msg) {
        log("[onQueryUnConsumeFail] " + msg);
    }


    /**
     * Info logs appear only while UnityBridge.isShowLog is true. The Log.e calls in the verify
     * callbacks bypass this switch.
     */
    void log(String msg) {
        if (UnityBridge.isShowLog) {
            Log.i("YiFans_PurchaseActivity", msg);
        }
    }
    /**
     * Splits on each run of characters other than digits and dots, then joins the pieces, which
     * deletes those runs. For example, "US$1,234.56" splits into "", "1" and "234.56" and returns
     * "1234.56". A string made only of digits and dots comes back unchanged.
     */
    public  String GetNumber(String str) {
        String reg = "[^0-9.]+";
        Pattern p = Pattern.compile(reg);
        String[] parts = p.split(str);
        String number = "";
        for (int i = 0; i < parts.length; i++) {
            number+=parts[i];
        }
        return  number;
    }
}
