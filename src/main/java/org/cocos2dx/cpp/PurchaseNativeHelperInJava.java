/*
 * Bridges in-app purchase work between native game code and the Java billing side. initIAP parses
 * a JSON config into mProductMap, gives the key to PurchaseAndroidHandler and asks it to query
 * product details. purchase forwards a product id to the same handler. The static on* methods
 * receive results, and each posts a Runnable to the GL thread, where a fresh instance calls the
 * matching native method, so native code gets results only on that thread.
 */
package org.cocos2dx.cpp;

import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseNativeHelperInJava {
    private static final String TAG = "PurchaseAndroidHandler";
    private static final String PurchaseNativeHelperInJava = "InAppPurchaseHandler";

    /**
     * Product entry built by initIAP, and only this class can create one because the constructor
     * is private; type holds one of the three constants below.
     */
    public static class IABProduct {
        public static final int CONSUMABLE = 0;
        public static final int NON_CONSUMABLE = 1;
        public static final int SUBSCRIPTION = 2;

        public String name;
        public String sku;
        public int type;

        private IABProduct() {}
    }
    /**
     * Keyed by the product's name in the config, not by sku. Entries are only added or replaced,
     * so calling initIAP again keeps names that the new config no longer lists.
     */
    public static ConcurrentHashMap<String, IABProduct> mProductMap = new ConcurrentHashMap<>();
    
    /**
     * Despite its name, apiKey is a JSON document read at android.iap, with an optional key string
     * and an items object that maps each product name to an object with an id and an optional
     * type. Returns true whenever no exception escapes, including after a JSONException is caught
     * and printed.
     */
    public static boolean initIAP(String apiKey) {
        try {
            JSONObject appsinfoobj = new JSONObject(apiKey);
            if (appsinfoobj.has("android")) {
                JSONObject android = appsinfoobj.getJSONObject("android");
                if (android.has("iap")) {
                    JSONObject iapobj = android.getJSONObject("iap");
                    if (iapobj.has("key")) {
                        String key = iapobj.getString("key");
                        PurchaseAndroidHandler.getInstance().publicKey = key;
                    }
                    // getJSONObject throws if items is missing, which jumps to the catch and skips
                    // queryProductDetails.
                    JSONObject productsobj = iapobj.getJSONObject("items");
                    for (int i = 0; i < productsobj.names().length(); i++) {
                        IABProduct product = new IABProduct();
                        product.name = productsobj.names().getString(i);
                        JSONObject proobj = productsobj.getJSONObject(product.name);
                        product.sku = proobj.getString("id");

                        if(proobj.has("type")){
                            // Matching is by lowercase prefix: "Non-Consumable" becomes
                            // "non-consumable" and maps to NON_CONSUMABLE, "Subscription" maps to
                            // SUBSCRIPTION, and any other value, such as "consumable", falls to
                            // CONSUMABLE.
                            String type = proobj.getString("type").toLowerCase();
                            if (type.startsWith("non")) {
                                product.type = IABProduct.NON_CONSUMABLE;
                            } else if (type.startsWith("subs")) {
                                product.type = IABProduct.SUBSCRIPTION;
                            } else {
                                product.type = IABProduct.CONSUMABLE;
                            }
                        }else{
                            product.type = IABProduct.CONSUMABLE;
                        }
                       
                        mProductMap.put(product.name, product);
                    }
                }
            }
            Log.i(TAG, "initIAP : " + mProductMap.toString());
            // Also runs when the android or iap section is absent, and then the map holds only
            // what earlier calls put there.
            PurchaseAndroidHandler.getInstance().queryProductDetails();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    public static boolean purchase(String pid) {
        PurchaseAndroidHandler.getInstance().launchPurchaseFlow(pid);
        return true;
    }

    /**
     * Short form for results with no receipt: receipt and payload reach native code as empty
     * strings.
     */
    public static void onPayResult(final int curRet, final String curMsg) {

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The native callbacks are instance methods, so an instance is made only to call
                // through it, and it carries no state.
                final PurchaseNativeHelperInJava receiver = new PurchaseNativeHelperInJava();
                receiver.nativeOnPayResult(curRet, curMsg, "", "");
            }
        });
    }

    public static void onPayResult(final int ret, final String msg, final String receipt, final String payload, final String orderId) {
        Log.d(TAG, "onPayResult receipt= " + receipt);

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                final PurchaseNativeHelperInJava receiver = new PurchaseNativeHelperInJava();
                // Nulls are turned into empty strings before crossing to native code, and the
                // extra argument is always sent empty.
                String msgResult = msg != null ? msg : "";
                String receiptResult = receipt != null ? receipt : "";
                String payloadResult = payload != null ? payload : "";
                String orderIdResult = orderId != null ? orderId : "";
                receiver.nativeOnPayResult2(ret, msgResult, receiptResult, payloadResult, orderIdResult, "");
            }
        });
    }

    /**
     * Unlike the pay results, these arguments go to native code as given, so nulls are not
     * replaced.
     */
    public static void onConsumed(final String sku, final String originJson, final String signature, final String orderid, final String error) {

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                final PurchaseNativeHelperInJava receiver = new PurchaseNativeHelperInJava();
                receiver.nativeOnConsumed(sku, originJson, signature, orderid, error);
            }
        });
    }

    public static void onPurchaseHistory(final String purchases) {

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                final PurchaseNativeHelperInJava receiver = new PurchaseNativeHelperInJava();
                receiver.nativeOnPurchaseHistory(purchases);
            }
        });
    }

    public static void onRestoreComplete(final boolean result, final String msg) {

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                final PurchaseNativeHelperInJava receiver = new PurchaseNativeHelperInJava();
                receiver.nativeOnRestoreComplete(result, msg);
            }
        });
    }

    /**
     * curData is passed in the market position of the native call, with an empty channel.
     */
    public static void onRequestResult(final int curRet, final String curMsg, final String curData) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                final PurchaseNativeHelperInJava receiver = new PurchaseNativeHelperInJava();
                receiver.nativeOnRequestResult(curRet, curMsg, curData, "");
            }
        });
    }


    native void nativeOnPayResult(int ret, String msg, String receipt, String payload);
    native void nativeOnPayResult2(int ret, String msg, String receipt, String payload, String orderId, String extra);
    native void nativeOnConsumed(String sku, String message, String signature, String orderid, String error);
    native void nativeOnPurchaseHistory(String purchases);
    native void nativeOnRestoreComplete(boolean ret, String msg);
    native void nativeOnRequestResult(int ret, String msg, String market, String channel);
}
