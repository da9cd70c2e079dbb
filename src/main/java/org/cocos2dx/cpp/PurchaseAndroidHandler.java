/*
 * Bridges Google Play Billing to the native game layer through the static callbacks of
 * PurchaseNativeHelperInJava. initialize builds the BillingClient, and once the connection
 * succeeds it queries details for every product in PurchaseNativeHelperInJava.mProductMap, caches
 * them for launchPurchaseFlow and sends them to native as JSON. Purchase updates go through
 * handlePurchaseResult, which records completed purchases in a lock-guarded, newest-first list,
 * acknowledges them, consumes consumables, optionally verifies signatures and reports to native.
 * Consume callbacks and consumeProduct later search that list by token or product id.
 * getPurchaseHistory separately merges in-app and subscription history.
 */
package org.cocos2dx.cpp;

import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseAndroidHandler{
    private static final String TAG = "PurchaseAndroidHandler";

    /**
     * Created by getInstance on its first call; every later call returns the same object, so all
     * the state below is shared by all callers.
     */
    private static PurchaseAndroidHandler single_instance = null;
    private AppActivity activity;
    private BillingClient billingClient;

    /**
     * Maps product id to details and is filled by the queryProductDetails callback.
     * launchPurchaseFlow can only start a purchase for ids present here, so it stays empty until
     * billing setup has succeeded and the query has answered.
     */
    Map<String, ProductDetails> productDetailsMap = new HashMap<>();

    /**
     * When null or empty, purchaseVerifyAndNotify skips PurchaseSecurity and passes the raw
     * purchase data and signature straight to native with code 0.
     */
    public String publicKey = null;
    /**
     * Holds completed purchases only, one per order id, kept newest first by sortPurchaseList.
     * Every read or write goes through mPurchaseListLock, because billing callbacks and the Timer
     * thread may both reach it.
     */
    private List<Purchase> mPurchaseList = new Vector<Purchase>();
    private ReentrantLock mPurchaseListLock = new ReentrantLock();

    /**
     * Token queue and in-flight flag, used only by toConsume.
     */
    private List<String> mConsumeToken = new Vector<String>();
    private boolean mConsuming = false;

    /**
     * Created on the first getPurchaseHistory call and reused after that; the two history
     * callbacks synchronize on this list object.
     */
    private List<PurchaseHistoryRecord> purchaseHistory;

    /**
     * Counts the history responses received since the last getPurchaseHistory call. The merged
     * result is reported once the count passes 1, that is, after both the in-app and the
     * subscription queries have answered.
     */
    private int purchaseHistoryFlag;

    /**
     * Last product id passed to launchPurchaseFlow; the ITEM_ALREADY_OWNED branch consumes it when
     * auto consume is on.
     */
    private String mCurPurchaseItem = "";

    /**
     * When true, purchases are reported to native without signature verification, just as when
     * publicKey is empty.
     */
    private boolean userSideVerification = false;

    public static PurchaseAndroidHandler getInstance() {
        if (single_instance == null) {
            single_instance = new PurchaseAndroidHandler();
        }
        return single_instance;
    }
    /**
     * Must run before the other billing methods, since billingClient is null until then. The
     * listener sends every purchase update into handlePurchaseResult as a normal purchase rather
     * than a restore. Pending purchases are enabled, so they arrive with a non-PURCHASED state,
     * which addPurchaseList and purchaseVerifyAndNotify skip.
     */
    public void initialize(AppActivity activity) {
        this.activity = activity;
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                handlePurchaseResult(billingResult, purchases, false);
            }
        };
        // Initialize the BillingClient
        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // Setup is asynchronous, and only a successful result triggers the product query. After a
        // failed setup productDetailsMap stays as it was, and a disconnect is only logged.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    queryProductDetails();
                    Log.i(TAG, "onBillingSetupFinished OK" );
                }else{
                    Log.i(TAG, "onBillingSetupFinished NOT OK" );
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.i(TAG, "onBillingServiceDisconnected" );
            }
        });
    }

    /**
     * Builds one INAPP query entry from the sku of each value in mProductMap; if the map is null,
     * the product list is left empty. The callback overwrites productDetailsMap entries by product
     * id, so repeated calls refresh entries rather than duplicate them, and then forwards the
     * whole returned list to native. On a non-OK result nothing is cached or sent.
     */
    public void queryProductDetails(){
        List<QueryProductDetailsParams.Product> productInapp = new ArrayList<>();

        if(PurchaseNativeHelperInJava.mProductMap != null)
        {
            for(Map.Entry<String , PurchaseNativeHelperInJava.IABProduct> entry : PurchaseNativeHelperInJava.mProductMap.entrySet())
            {
                PurchaseNativeHelperInJava.IABProduct aProduct = entry.getValue();
                productInapp.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(aProduct.sku)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build());
            }
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productInapp)
                        .build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Log.i(TAG, "queryProductDetailsAsyncfailed");
                            return;
                        }
                        Log.i(TAG, "onProductDetailsResponse :: total products = " + productDetailsList.size());
                        for(ProductDetails productDetails : productDetailsList){
                            Log.i(TAG, "name="+productDetails.getName()+",id="+productDetails.getProductId()+",tostring"+productDetails.toString());
                            productDetailsMap.put(productDetails.getProductId(),productDetails);
                        }
                        sendProductDetailListToNative(productDetailsList);
                    }
                }
        );
    }
    /**
     * Returns without any callback when the client is not ready. Otherwise it clears the previous
     * history and counter, then sends INAPP and SUBS history queries in parallel. Each callback
     * merges the list it receives whatever the result code, and purchaseHistoryAddIf ignores a
     * null list. Whichever callback arrives second reports the merged list.
     */
    public void getPurchaseHistory() {

        // Have we been set up?
        if (billingClient == null || !billingClient.isReady()) {
            Log.w(TAG, "billingClient is null or not ready");
            return;
        }

        if (purchaseHistory == null) {
            purchaseHistory = new Vector<PurchaseHistoryRecord>();
        }

        purchaseHistory.clear();
        purchaseHistoryFlag = 0;

        QueryPurchaseHistoryParams inappParam = QueryPurchaseHistoryParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchaseHistoryAsync(inappParam,new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(
                    BillingResult billingResult,
                    List<PurchaseHistoryRecord> list) {
                // Locking on the shared list makes the add and the increment atomic between the
                // two callbacks. The counter starts at 0, so the first response leaves it at 1 and
                // the second raises it to 2, which triggers the report.
                synchronized (purchaseHistory) {
                    purchaseHistoryAddIf(purchaseHistory,list);
                    purchaseHistoryFlag++;

                    if (purchaseHistoryFlag > 1) {
                        handlePurchaseHistory(purchaseHistory);
                    }
                }
            }
        });

        QueryPurchaseHistoryParams subsParam = QueryPurchaseHistoryParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        billingClient.queryPurchaseHistoryAsync(subsParam,new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(
                    BillingResult billingResult,
                    List<PurchaseHistoryRecord> list) {
                synchronized (purchaseHistory) {
                    purchaseHistoryAddIf(purchaseHistory,list);
                    purchaseHistoryFlag++;

                    if (purchaseHistoryFlag > 1) {
                        handlePurchaseHistory(purchaseHistory);
                    }
                }
            }
        });
    }

    /**
     * Central outcome handler; restore chooses between restore reporting and per-purchase
     * reporting. On OK the purchases are first merged into mPurchaseList, so that consume
     * callbacks can later find them by token.
     */
    private void handlePurchaseResult(BillingResult billingResult, List<Purchase> purchases, boolean restore){
        Log.d(TAG, "handlePurchaseResult:" + getDescriptionOfResult(billingResult));
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                Log.d(TAG, "billing response ok");
                addPurchaseList(purchases);
                // The restore path reports every stored purchase newest first, not only the ones
                // just received, each with code 3, and then signals that the restore is complete.
                if(restore){
                    mPurchaseListLock.lock();
                    try {
                        for (Purchase purchase : mPurchaseList) {
                            Log.d(TAG, "handlePurchaseResult: purchase : " + purchase);
                            PurchaseNativeHelperInJava.onPayResult(3, purchase.getProducts().get(0), purchase.getOriginalJson(),purchase.getSignature(),purchase.getOrderId());
                        }
                    }
                    catch (Exception e){
                    }
                    finally {
                        mPurchaseListLock.unlock();
                    }
                    PurchaseNativeHelperInJava.onRestoreComplete(true,"");
                }
                else{
                    Log.d(TAG, "purchaseVerifyAndNotify : " + purchases);
                    purchaseVerifyAndNotify(purchases);
                }
                break;
            // isAutoConsume always returns true, so every PURCHASED item in the update is passed
            // to toConsume. The item from the last launchPurchaseFlow is then consumed through a
            // fresh purchase query, and the outcome is still reported with code 1 and the response
            // description.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // Consume the owned items when auto consume is on, then report the failure
                if (purchases!=null){
                    for (Purchase purchase:purchases) {
                        if (isAutoConsume()) {
                            if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
                                toConsume(purchase.getPurchaseToken());
                            }
                        }
                    }
                }
                if (isAutoConsume()) {
                    consumeProduct(mCurPurchaseItem);
                }
                if(restore){
                    PurchaseNativeHelperInJava.onRestoreComplete(false,getDescriptionOfResult(billingResult));
                }
                else{
                    PurchaseNativeHelperInJava.onPayResult(1,getDescriptionOfResult(billingResult));
                }
                break;
            // Cancellation is reported with code 2 for a purchase, or as an unsuccessful restore.
            case BillingClient.BillingResponseCode.USER_CANCELED:
                // User pressed back or canceled a dialog
                Log.i(TAG, "User canceled the purchase");
                if(restore){
                    PurchaseNativeHelperInJava.onRestoreComplete(false,getDescriptionOfResult(billingResult));
                }
                else{
                    PurchaseNativeHelperInJava.onPayResult(2,getDescriptionOfResult(billingResult));
                }
                break;
            // Any other response code is reported as code 1, carrying the code and debug message
            // from getDescriptionOfResult.
            default:
                if(restore){
                    PurchaseNativeHelperInJava.onRestoreComplete(false,getDescriptionOfResult(billingResult));
                }
                else{
                    PurchaseNativeHelperInJava.onPayResult(1,getDescriptionOfResult(billingResult));
                }
        }
    }

    /**
     * A null list is reported as a failed purchase. Otherwise only purchases with exactly one
     * product and the PURCHASED state are handled; any other purchase, such as a pending one,
     * produces no callback here.
     */
    private void purchaseVerifyAndNotify(List<Purchase> purchases) {
        if (purchases == null) {
            PurchaseNativeHelperInJava.onPayResult(1, "purchase failed");
            return;
        }

        for (Purchase purchase : purchases) {
            if (purchase.getProducts().size() == 1) {
                if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {

                    // auto ack and consume
                    acknowledgeProductByToken(purchase.getPurchaseToken());
                    String sku = purchase.getProducts().get(0);
                    // Every handled purchase is acknowledged first. Consumable ones are also
                    // consumed, which lets them be bought again.
                    if (isConsumable(sku)) {
                        Log.d(TAG, "auto consume flag:" + isAutoConsume());
                        if (isAutoConsume()) {
                            Log.d(TAG, "consume product:" + sku);
                            final String ptoken = purchase.getPurchaseToken();
                            // The consume runs one second later on a Timer thread, so the
                            // notification below reaches native before consumption starts. The
                            // token is copied into a final local so the anonymous task can use it.
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    consumeProductByToken(ptoken);
                                }
                            }, 1000);
                        }

                    }

                    Log.d(TAG, "user side verification:" + userSideVerification);
                    // Either switch sends code 0 with the original JSON and signature unverified,
                    // leaving any check to the receiver. Otherwise PurchaseSecurity checks the
                    // signature against publicKey, and its listener reports code 0 or a code 1
                    // failure message.
                    if (userSideVerification || TextUtils.isEmpty(publicKey)) {
                        Log.d(TAG, "user side verification enable");
                        PurchaseNativeHelperInJava.onPayResult(0,purchase.getProducts().get(0), purchase.getOriginalJson(),purchase.getSignature(),purchase.getOrderId());

                    } else {
                        Log.d(TAG, "user side verification disable : " + purchase);
                        PurchaseSecurity.verifyPurchase(publicKey, purchase.getOriginalJson(), purchase.getSignature(),
                                new PurchaseSecurity.VerificationListener(purchase) {
                                    @Override
                                    public void onSignatureVerificationFailed(Purchase purchase, String error) {
                                        Log.d(TAG, "verify " + purchase.getProducts().get(0) + " failed:" + error);
                                        PurchaseNativeHelperInJava.onPayResult(1, "Signature verification failed for sku, error:" + error);
                                    }

                                    @Override
                                    public void onSignatureVerificationSuccess(Purchase purchase) {
                                        Log.d(TAG, "verify success " + purchase);
                                            PurchaseNativeHelperInJava.onPayResult(0, purchase.getProducts().get(0),purchase.getOriginalJson(),purchase.getSignature(),purchase.getOrderId());
                                    }
                                });
                    }
                }
            }
        }
    }
    /**
     * Puts each record's original JSON into an object of the form {"purchaseHistory":[...]}. A
     * record whose JSON does not parse is logged and left out, so the array can be shorter than
     * the input. The method is synchronized, so concurrent reports are built and sent one at a
     * time.
     */
    private synchronized void handlePurchaseHistory(List<PurchaseHistoryRecord> historyRecords) {
        JSONObject purchaseObj = new JSONObject();
        JSONArray purchaseArray = new JSONArray();
        for (PurchaseHistoryRecord p:historyRecords){
            try {
                JSONObject purchaseJson= new JSONObject(p.getOriginalJson());
                purchaseArray.put(purchaseJson);
            } catch (Exception e) {
                Log.w(TAG,e.toString());
            }
        }
        try {
            purchaseObj.put("purchaseHistory", purchaseArray);
        } catch (JSONException e) {
            Log.w(TAG,e.toString());
        }

        PurchaseNativeHelperInJava.onPurchaseHistory(purchaseObj.toString());
    }

    /**
     * Stores sku first so the ITEM_ALREADY_OWNED handler knows what was requested, even if the
     * flow never starts. The flow only launches when queryProductDetails has cached details for
     * sku; otherwise the call returns silently and no result reaches native. The outcome arrives
     * later through the listener set in initialize.
     */
    public void launchPurchaseFlow(String sku){
        mCurPurchaseItem = sku;
        if(productDetailsMap.containsKey(sku) && productDetailsMap.get(sku)!=null){
            ProductDetails productDetails = productDetailsMap.get(sku);
            ImmutableList productDetailsParamsList =
                    ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .build()
                    );
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();
            billingClient.launchBillingFlow(this.activity, billingFlowParams);
        }
    }
    /**
     * Accepts either a product name or an id. A name is mapped through mProductMap to its sku, and
     * when no product has that name the input is used as the id. The call refreshes mPurchaseList
     * from the owned INAPP purchases, then consumes the matching purchase if it is consumable and
     * only acknowledges it otherwise. Nothing further happens when the query returns no purchases
     * or none matches.
     */
    public void consumeProduct(final String skuOrName) {
        // Have we been set up?
        if (billingClient == null || !billingClient.isReady()) {
            Log.w(TAG, "billingClient is null or not ready");
            return;
        }

        if (skuOrName == null || skuOrName.length() == 0) {
            return;
        }

        billingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                if (!purchases.isEmpty()) {
                    addPurchaseList(purchases);
                    String sku = getSkuByName(skuOrName);
                    if (sku.length() == 0) {
                        sku = skuOrName;
                    }

                    Purchase purchase = findPurchaseBySku(sku);
                    if (purchase == null) {
                        return;
                    }
                    if (isConsumable(sku)) {
                        consumeProductByToken(purchase.getPurchaseToken());
                    } else {
                        acknowledgeProductByToken(purchase.getPurchaseToken());
                    }
                }
            }
        });
    }

    /**
     * Acknowledges a non-empty token. The response code is only logged and is not passed on to
     * native.
     */
    private synchronized void acknowledgeProductByToken(String token) {
        if (token == null || token.length() == 0)
            return;

        AcknowledgePurchaseParams.Builder acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token);
        billingClient.acknowledgePurchase(acknowledgePurchaseParams.build(), new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult result) {
                Log.d(TAG, "Acknowledga product response code:" + result.getResponseCode());
            }
        });
    }

    /**
     * Consumes one token at once. The callback maps the token back through findPurchaseByToken,
     * which only finds purchases already in mPurchaseList. It then notifies native with the
     * product id, the purchase data and the result description, which is an empty string when the
     * result is OK.
     */
    public void consumeProductByToken(String token) {
        if (token == null || token.length() == 0)
            return;

        ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token);
        billingClient.consumeAsync(consumeParams.build(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                Log.d(TAG, "consume product response code:" + result.getResponseCode());
                Purchase purchase = findPurchaseByToken(purchaseToken);
                if (purchase == null) {
                    Log.e(TAG, "Consume success, but not find purchase");
                    return;
                }

                if (purchase.getProducts().size() == 1) {
                    PurchaseNativeHelperInJava.onConsumed(purchase.getProducts().get(0),
                            purchase.getOriginalJson(), purchase.getSignature(),purchase.getOrderId(),
                            getDescriptionOfResult(result));
                }
            }
        });
    }

    /**
     * Appends the token and then takes the head of the queue back out, so with an empty queue the
     * token just added is the one consumed. While mConsuming is still set by an earlier call whose
     * response has not arrived, the call returns without sending a request. The listener clears
     * the flag before reporting to native the same way consumeProductByToken does.
     */
    private synchronized void toConsume(String purchaseToken) {
        if (purchaseToken == null || purchaseToken.length() == 0) {
            return;
        }

        mConsumeToken.add(purchaseToken);
        final String token = mConsumeToken.remove(0);

        if (mConsuming)
            return;

        mConsuming = true;
        Log.d(TAG, "to consume product");
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(token)
                        .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                mConsuming = false;
                Log.d(TAG, "consume product response code:" + result.getResponseCode());
                Purchase purchase = findPurchaseByToken(purchaseToken);
                if (purchase == null) {
                    Log.e(TAG, "Consume success, but not find purchase");
                    return;
                }

                if (purchase.getProducts().size() == 1) {
                    PurchaseNativeHelperInJava.onConsumed(purchase.getProducts().get(0),
                            purchase.getOriginalJson(), purchase.getSignature(),purchase.getOrderId(),
                            getDescriptionOfResult(result));
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Ignores null and skips any purchase not in the PURCHASED state. Removing entries with the
     * same order id before adding means a repeated order replaces its earlier copy instead of
     * appearing twice. Exceptions during the merge are swallowed, and finally still releases the
     * lock. Sorting happens after the unlock, under its own lock acquisition.
     */
    public void addPurchaseList(List<Purchase> purchases) {
        if (purchases == null) {
            return;
        }
        mPurchaseListLock.lock();
        try{
            for (Purchase purchase : purchases) {
                if (Purchase.PurchaseState.PURCHASED != purchase.getPurchaseState()) {
                    continue;
                }

                // Iterating from the end lets remove(i) run without skipping the element that
                // shifts into the removed slot.
                for (int i = mPurchaseList.size() - 1; i >= 0; i--) {
                    if (mPurchaseList.get(i).getOrderId().equals(purchase.getOrderId())) {
                        mPurchaseList.remove(i);
                    }
                }

                mPurchaseList.add(purchase);
            }
        }
        catch (Exception e){
        }
        finally {
            mPurchaseListLock.unlock();
        }
        sortPurchaseList();
    }

    /**
     * Sorts by purchase time, newest first. With lhs at 2000 and rhs at 1000 the difference is
     * 1000, so compare returns -1 and the newer lhs comes first; equal times return 0.
     */
    public void sortPurchaseList() {
        mPurchaseListLock.lock();
        try{
            Collections.sort(mPurchaseList,new Comparator<Purchase>() {
                @Override
                public int compare(Purchase lhs, Purchase rhs) {
                    long timeDiff = lhs.getPurchaseTime() - rhs.getPurchaseTime();
                    if (timeDiff < 0)
                        return 1;
                    else if (timeDiff > 0)
                        return -1;

                    return 0;
                }
            });
        }
        catch (Exception e){
        }
        finally {
            mPurchaseListLock.unlock();
        }
    }

    /**
     * 根据商品名称查找已经购买的商品
     */
    private Purchase findPurchaseBySku(String sku) {
        // Matching ignores case and only considers single-product purchases. Because the list is
        // kept newest first, the most recent match is returned. Any exception is swallowed and
        // yields null.
        mPurchaseListLock.lock();
        try{
            for (Purchase purchase : mPurchaseList) {
                if (purchase.getProducts().size() == 1 && purchase.getProducts().get(0).equalsIgnoreCase(sku)) {
                    return purchase;
                }
            }
        }
        catch (Exception e){

        }
        finally {
            mPurchaseListLock.unlock();
        }

        return null;
    }

    /**
     * 根据商品的Token查找已经购买的商品
     */
    private Purchase findPurchaseByToken(String token) {
        // Compares tokens ignoring case. Returns null when the purchase never passed through
        // addPurchaseList or when an exception occurs.
        mPurchaseListLock.lock();
        try{
            for (Purchase purchase : mPurchaseList) {
                if (purchase.getPurchaseToken().equalsIgnoreCase(token)) {
                    return purchase;
                }
            }
        }
        catch (Exception e){

        }
        finally {
            mPurchaseListLock.unlock();
        }

        return null;
    }

    /**
     * 根据商品名称判断商品类型（消耗品或非消耗品）
     *
     * @return true为消耗品，false为非消耗品
     */
    private boolean isConsumable(String sku) {
        // The first product whose sku matches, ignoring case, decides the result: true only when
        // its type is CONSUMABLE. A non-consumable match stops the search, and no match at all
        // gives false.
        for (PurchaseNativeHelperInJava.IABProduct prod : PurchaseNativeHelperInJava.mProductMap.values()) {
            if (prod.sku.equalsIgnoreCase(sku)) {
                if (prod.type == PurchaseNativeHelperInJava.IABProduct.CONSUMABLE)
                    return true;

                break;
            }
        }

        return false;
    }

    /**
     * OK maps to an empty string. Any other result becomes the code, a space and the debug
     * message; for example, code 1 with message x gives "1 x".
     */
    private String getDescriptionOfResult(BillingResult result) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            return "";
        }
        return result.getResponseCode()+" "+result.getDebugMessage();
    }
    /**
     * Linear scan that compares purchase tokens exactly, so merging n new records into m stored
     * ones takes about n*m comparisons.
     */
    private boolean isPurchaseExistInHistory(List<PurchaseHistoryRecord> purchaseHistory,
                                                    PurchaseHistoryRecord purchase) {
        for (PurchaseHistoryRecord history : purchaseHistory) {
            if (history.getPurchaseToken().equals(purchase.getPurchaseToken())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Does nothing when either list is null. Otherwise it appends only records whose token is not
     * already stored, so a purchase returned by both queries appears once.
     */
    private synchronized void purchaseHistoryAddIf(List<PurchaseHistoryRecord> purchaseHistory,
                                                         List<PurchaseHistoryRecord> purchases) {
        if (purchases == null || purchaseHistory == null) {
            return;
        }

        for (PurchaseHistoryRecord purchase : purchases) {
            if (!isPurchaseExistInHistory(purchaseHistory, purchase)) {
                purchaseHistory.add(purchase);
            }
        }
    }
    /**
     * Looks up a product name in mProductMap, ignoring case, and returns its sku. When no name
     * matches it returns an empty string, so consumeProduct can fall back to treating the input as
     * an id.
     */
    private String getSkuByName(String name) {
        for (PurchaseNativeHelperInJava.IABProduct prod : PurchaseNativeHelperInJava.mProductMap.values()) {
            if (prod.name.equalsIgnoreCase(name)) {
                return prod.sku;
            }
        }

        return "";
    }

    /**
     * Builds a JSON array with id, title, desc, price, currencyCode and priceValue for each
     * product, then sends it with status 0 and an empty message. The price fields come from the
     * one-time offer details, which matches the INAPP query. priceValue converts micros to units:
     * 990000 micros divided by 1e6 is 0.99. A JSONException is only logged, and nothing is sent to
     * native.
     */
    private void sendProductDetailListToNative(List<ProductDetails> productDetailsList) {
        try {
                JSONArray productsArray = new JSONArray();
                for(ProductDetails productDetails : productDetailsList){
                    JSONObject pro = new JSONObject();
                    pro.put("id", productDetails.getProductId());
                    pro.put("title",       productDetails.getTitle());
                    pro.put("desc",        productDetails.getDescription());
                    pro.put("price",       productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    pro.put("currencyCode",productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                    long priceValue        = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                    double doubleValue     = priceValue / 1e6;
                    pro.put("priceValue",  doubleValue);
                    productsArray.put(pro);
                }
                PurchaseNativeHelperInJava.onRequestResult(0,"",productsArray.toString());
        } catch (JSONException e) {
                Log.d(TAG, e.toString());
        }
    }
    /**
     * Fixed to true, so every auto consume branch in this class always runs.
     */
    private boolean isAutoConsume() {
        return true;
    }

}
