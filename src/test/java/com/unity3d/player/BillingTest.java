/*
 * Tests in-app purchases through UnityBridge against the GoogleBillingUtil singleton, whose
 * answerPayment sets how the next payment flow ends. The tests check the codes sent in
 * OnPurchaseSuccess, that PaySuccessCallBack comes before the confirmation, the restore of paid or
 * owned items through OnPayRepairList, and the price list read from the inventory.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.yifants.sdk.purchase.GoogleBillingUtil;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BillingTest extends GameTest {
    private static final String GEMS = "g7_asba012505003.300gems.249";
    private static final String PIGGY = "g7_asba012505003.piggy1.299";
    private static final String NO_ADS = "g7_asba012505003.noadspack.2499";

    /**
     * A shared store instance; answerPayment on it prepares the outcome of the following OnPay or
     * history query.
     */
    private final GoogleBillingUtil store = GoogleBillingUtil.getInstance();

    @Test
    public void payingIsConfirmedAndConsumed() {
        // With no answer prepared, the first payment ends with code 2.
        bridge.OnPay(GEMS);
        assertEquals(Collections.singletonList("UnityBridge.OnPurchaseSuccess 2|" + GEMS), sentMatching("OnPurchaseSuccess"));

        // Two paid purchases of the same product both succeed, so the first one must not block the
        // second.
        for (int i = 0; i < 2; i++) {
            store.answerPayment(Purchase.PurchaseState.PURCHASED);
            bridge.OnPay(GEMS);
        }
        assertEquals(2, sentMatching("PaySuccessCallBack " + GEMS).size());
        String confirmed = sentMatching("OnPurchaseSuccess 0|").get(1);
        assertTrue(confirmed, confirmed.matches("UnityBridge\\.OnPurchaseSuccess 0\\|" + GEMS.replace(".", "\\.")
                + "\\|2\\.49\\|USD\\|GPA\\.[-0-9]+\\|inapp"));
        // Checks the order: the grant callback comes before Unity gets the confirmation carrying
        // the price, currency, order id and product type.
        assertTrue(sent().indexOf("UnityBridge.PaySuccessCallBack " + GEMS) < sent().indexOf(sentMatching("OnPurchaseSuccess 0|").get(0)));

        // A product id that is not in the store's list ends with code 1.
        bridge.OnPay("g7_asba012505003.unknown");
        assertEquals("UnityBridge.OnPurchaseSuccess 1|g7_asba012505003.unknown", sent().get(sent().size() - 1));
    }

    @Test
    public void pendingPurchasePaidLaterIsRestoredOnce() {
        store.answerPayment(Purchase.PurchaseState.PENDING);
        bridge.OnPay(PIGGY);
        store.answerPayment(Purchase.PurchaseState.PURCHASED);
        // Querying the history twice must produce only one repair message, so a restored purchase
        // is not reported again.
        bridge.QueryHistoryInApp();
        bridge.QueryHistoryInApp();
        assertEquals(Collections.singletonList("UnityBridge.OnPayRepairList " + PIGGY), sentMatching("OnPayRepairList"));
        String history = sentMatching("OnPurchaseHistoryResponse").get(0);
        assertTrue(history, history.startsWith("UnityBridge.OnPurchaseHistoryResponse {\"skus\":\"["));
        assertTrue(history, history.contains(PIGGY));
    }

    @Test
    public void payingForAnOwnedItemRestoresIt() {
        store.answerPayment(Purchase.PurchaseState.PENDING);
        bridge.OnPay(NO_ADS);
        store.answerPayment(Purchase.PurchaseState.PURCHASED);
        // Paying again for the owned item ends with code 1, and then the item is restored through
        // OnPayRepairList as the last message.
        bridge.OnPay(NO_ADS);
        assertEquals(Arrays.asList("UnityBridge.OnPurchaseSuccess 1|" + NO_ADS, "UnityBridge.OnPayRepairList " + NO_ADS),
                sent().subList(sent().size() - 2, sent().size()));
    }

    @Test
    public void inventorySendsThePriceOfEachListedProduct() {
        bridge.QueryInventoryInApp();
        List<String> prices = sentMatching("OnPurchasePrice");
        // 19 products are listed; entries 0, 6 and 18 are checked for the formatted price, the
        // decimal price and the currency.
        assertEquals(19, prices.size());
        assertEquals("UnityBridge.OnPurchasePrice " + GEMS + "|$2.49|2.49|USD", prices.get(0));
        assertEquals("UnityBridge.OnPurchasePrice " + PIGGY + "|$2.99|2.99|USD", prices.get(6));
        assertEquals("UnityBridge.OnPurchasePrice " + NO_ADS + "|$24.99|24.99|USD", prices.get(18));
    }
}
