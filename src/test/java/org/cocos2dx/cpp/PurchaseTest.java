/*
 * Robolectric tests of the in-app purchase path as the native game sees it.
 * PurchaseNativeHelperInJava.initIAP loads a JSON catalogue, PurchaseAndroidHandler works against
 * the stub BillingClient, and results show up as native calls recorded by the NativeCalls.Purchase
 * shadow. setUp builds an AppActivity and then reads the handler singleton's private billingClient
 * through reflection. Tests can then place paid or held purchases into that client with the
 * PaidPurchase helper from the billing package. Purchases are signed with an RSA key pair whose
 * public half iap() puts in the catalogue, so the handler's signature check can be made to pass or
 * fail.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PaidPurchase;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** In-app purchases as the native game sees them; product ids differ per test (singleton handler). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeCalls.Purchase.class)
public class PurchaseTest {
    /**
     * The key pair is made once and shared by all tests in the class; the catalogue key and every
     * signature come from this pair.
     */
    private static KeyPair keys;
    private ActivityController<AppActivity> controller;
    private BillingClient client;

    @Before
    public void setUp() throws Exception {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        }
        // The product map is a static field, so it is emptied before each test's initIAP.
        PurchaseNativeHelperInJava.mProductMap.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        // The handler keeps its client in a private field, and reading it by reflection lets tests
        // reach the client the handler actually uses.
        Field field = PurchaseAndroidHandler.class.getDeclaredField("billingClient");
        field.setAccessible(true);
        client = (BillingClient) field.get(PurchaseAndroidHandler.getInstance());
        // The list is cleared after the activity starts, so native calls made during startup are
        // not counted by the tests.
        NativeCalls.calls.clear();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /** initIAP's JSON listing "name:id:type" items, with the test's public key. */
    private static String iap(String... items) {
        // The result looks like
        // {"android":{"iap":{"key":"<key>","items":{"coins":{"id":"sku1.coins","type":"consumable"}}}}},
        // where the key is the X.509 encoding of the public key in Base64.
        StringBuilder json = new StringBuilder("{\"android\":{\"iap\":{\"key\":\"")
                .append(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()))
                .append("\",\"items\":{");
        for (String item : items) {
            // Each item is name:id:type, so no part may contain a colon.
            String[] f = item.split(":");
            // A comma goes before every item except the first, which follows the opening brace of
            // items.
            json.append(json.charAt(json.length() - 1) == '{' ? "" : ",").append(String.format(
                    "\"%s\":{\"id\":\"%s\",\"type\":\"%s\"}", f[0], f[1], f[2]));
        }
        return json.append("}}}}").toString();
    }

    private static String purchaseJson(String sku, String order) {
        // purchaseState 1 is PURCHASED in the stub Purchase, and the token is taken from the order
        // id: for example, GPA.3-1 gives token-GPA.3-1.
        return String.format("{\"productId\":\"%s\",\"orderId\":\"%s\",\"purchaseToken\":\"token-%s\","
                + "\"purchaseTime\":%d,\"purchaseState\":1}", sku, order, order, System.currentTimeMillis());
    }

    private static String sign(String data) throws Exception {
        // The signature is SHA1withRSA over the UTF-8 bytes, Base64-encoded; the tests expect the
        // handler to verify it with this scheme against the catalogue key.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes("UTF-8"));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    @Test
    public void initIAPSendsTheCatalogueAndIgnoresJsonWithoutAndroid() throws Exception {
        // JSON without an android section is still answered, with code 0 and an empty product
        // list, which gives the first result 0||[]|.
        PurchaseNativeHelperInJava.initIAP("{\"ios\":{\"iap\":{\"items\":{\"x\":{\"id\":\"sku.ios\"}}}}}");
        PurchaseNativeHelperInJava.initIAP(iap("coins:sku1.coins:consumable", "vip:sku1.vip:non-consumable"));
        List<String> results = NativeCalls.of("nativeOnRequestResult");
        assertEquals(2, results.size());
        assertEquals("0||[]|", results.get(0));
        String[] parts = results.get(1).split("\\|");
        assertEquals("0", parts[0]);
        JSONArray products = new JSONArray(parts[2]);
        assertEquals(2, products.length());
        Set<String> ids = new TreeSet<>();
        for (int i = 0; i < 2; i++) {
            JSONObject p = products.getJSONObject(i);
            String id = p.getString("id");
            // Titles, descriptions and prices are what the stub ProductDetails makes from each id;
            // priceValue 0.99 is its 990000 micros divided by 1,000,000.
            assertEquals(id + " (stand-in)", p.getString("title"));
            assertEquals("Stand-in product " + id, p.getString("desc"));
            assertEquals("$0.99", p.getString("price"));
            assertEquals("USD", p.getString("currencyCode"));
            assertEquals(0.99, p.getDouble("priceValue"), 1e-9);
            ids.add(id);
        }
        // A TreeSet makes the check independent of the order the products come back in.
        assertEquals("[sku1.coins, sku1.vip]", ids.toString());
    }

    @Test
    public void unpaidPurchaseIsCancelledAndAnUnlistedIdStartsNothing() throws Exception {
        PurchaseNativeHelperInJava.initIAP(iap("coins:sku2.coins:consumable"));
        NativeCalls.calls.clear();
        // An id that is not in the catalogue must start no billing flow and make no native call.
        PurchaseNativeHelperInJava.purchase("sku2.never-listed");
        assertTrue(NativeCalls.calls.toString(), NativeCalls.calls.isEmpty());
        PurchaseNativeHelperInJava.purchase("sku2.coins");
        // The stub never pays for a new flow and answers USER_CANCELED (code 1) instead, which the
        // game receives through nativeOnPayResult.
        assertEquals("2|1 User canceled||", NativeCalls.of("nativeOnPayResult").get(0));
    }

    @Test
    public void signedPurchaseIsReportedAndConsumedAndABadSignatureFails() throws Exception {
        PurchaseNativeHelperInJava.initIAP(iap("gems:sku3.gems:consumable", "vip:sku3.vip:non-consumable"));
        String json = purchaseJson("sku3.gems", "GPA.3-1");
        String signature = sign(json);
        // A correctly signed consumable is expected to be reported with code 0 through
        // nativeOnPayResult2 and then consumed, with both calls carrying the id, JSON, signature
        // and order id.
        PaidPurchase.pay(client, json, signature);
        assertEquals("0|sku3.gems|" + json + "|" + signature + "|GPA.3-1|", NativeCalls.of("nativeOnPayResult2").get(0));
        assertEquals("sku3.gems|" + json + "|" + signature + "|GPA.3-1|", NativeCalls.of("nativeOnConsumed").get(0));

        // The gems signature is reused for the vip JSON, so verification must fail: one
        // nativeOnPayResult with code 1 and no second nativeOnPayResult2.
        PaidPurchase.pay(client, purchaseJson("sku3.vip", "GPA.3-2"), signature);
        List<String> failed = NativeCalls.of("nativeOnPayResult");
        assertEquals(1, failed.size());
        assertTrue(failed.get(0), failed.get(0).startsWith("1|Signature verification failed"));
        assertEquals(1, NativeCalls.of("nativeOnPayResult2").size());
    }

    @Test
    public void consumeProductConsumesByNameAndOnlyAcknowledgesANonConsumable() throws Exception {
        PurchaseNativeHelperInJava.initIAP(iap("coins:sku4.coins:consumable", "vip:sku4.vip:non-consumable"));
        String coins = purchaseJson("sku4.coins", "GPA.4-1");
        PaidPurchase.hold(client, coins, sign(coins));
        PaidPurchase.hold(client, purchaseJson("sku4.vip", "GPA.4-2"), "");
        // coins is the catalogue name, which is expected to resolve to sku4.coins and consume it.
        // The non-consumable sku4.vip is only acknowledged, so it stays held.
        PurchaseAndroidHandler.getInstance().consumeProduct("coins");
        PurchaseAndroidHandler.getInstance().consumeProduct("sku4.vip");
        List<String> consumed = NativeCalls.of("nativeOnConsumed");
        assertEquals(1, consumed.size());
        assertEquals("sku4.coins|" + coins + "|" + sign(coins) + "|GPA.4-1|", consumed.get(0));
        assertEquals("sku4.vip", PaidPurchase.held(client));
    }

    @Test
    public void purchaseHistoryListsEachRecordOnce() throws Exception {
        // No catalogue is loaded, so the history comes straight from the held purchases.
        PaidPurchase.hold(client, purchaseJson("sku5.coins", "GPA.5-1"), "");
        PaidPurchase.hold(client, purchaseJson("sku5.vip", "GPA.5-2"), "");
        PurchaseAndroidHandler.getInstance().getPurchaseHistory();
        List<String> history = NativeCalls.of("nativeOnPurchaseHistory");
        // One native call carries every record, in the order the purchases were held. The stub's
        // history joins the held and consumed lists, so each purchase appears once.
        assertEquals(1, history.size());
        JSONArray records = new JSONObject(history.get(0)).getJSONArray("purchaseHistory");
        assertEquals(2, records.length());
        assertEquals("GPA.5-1", records.getJSONObject(0).getString("orderId"));
        assertEquals("GPA.5-2", records.getJSONObject(1).getString("orderId"));
    }

    @Test
    public void buyingAProductStillOwnedFails() throws Exception {
        PurchaseNativeHelperInJava.initIAP(iap("vip:sku6.vip:non-consumable"));
        PaidPurchase.hold(client, purchaseJson("sku6.vip", "GPA.6-1"), "");
        // The list is cleared after hold, so only the results of the purchase attempt are counted.
        NativeCalls.calls.clear();
        PurchaseNativeHelperInJava.purchase("sku6.vip");
        List<String> results = NativeCalls.of("nativeOnPayResult");
        assertEquals(1, results.size());
        // With sku6.vip still held, the stub answers ITEM_ALREADY_OWNED (7), which is expected as
        // failure code 1 followed by the 7.
        assertTrue(results.get(0), results.get(0).startsWith("1|7 "));
    }
}
