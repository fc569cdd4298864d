/*
 * Wraps the Google Play Billing client as a process-wide singleton for one-off in-app "thanks"
 * purchases, and keeps a shared flag through Helper.setThanks once the user has paid. init builds
 * the single instance, and its constructor opens the billing connection right away. A successful
 * setup triggers a purchases query, whose response caches purchaseList and sets the flag when any
 * purchase is owned. buy checks the connection, looks up the SKU details into targetSku and
 * launches the purchase screen. Results come back through onPurchasesUpdated to handlePurchase,
 * which consumes the purchase; onConsumeResponse then sets the flag and reports analytics.
 */
package ru.mirilia.mds.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Billing4 implements PurchasesUpdatedListener, ConsumeResponseListener, PurchasesResponseListener {
    /**
     * Product IDs that callers pass to buy and getPurchase; each is queried as an in-app product
     * type.
     */
    public static final String SKU_COFFEE = "coffee";
    public static final String SKU_PIZZA = "pizza";
    public static final String SKU_LUNCH = "lunch";
    private static final String TAG = "Billing3";
    private final Context mContext;
    private final Logger logger;
    /**
     * Replaced on every initialize() call, so a reconnect from buy swaps in a fresh client instead
     * of reusing the old one.
     */
    private BillingClient billingClient;

    /**
     * Cleared at the start of each buy and set only when the looked-up details match the requested
     * SKU; its null check decides whether the billing flow is launched.
     */
    SkuDetails targetSku;

    /**
     * Assigned only by init, so getInstance returns null until init has run.
     */
    private static Billing4 instance;

    public static Billing4 getInstance() {
        return instance;
    }

    /**
     * Building an instance starts a billing connection at once, because initialize() runs from the
     * constructor.
     */
    Billing4(Context context) {
        mContext = context;
        logger = Logger.getInstance();
        initialize();
    }

    public static void init(Context context) {
        // Only the first call creates the instance; a context passed on any later call is ignored.
        if (instance == null) instance = new Billing4(context);
    }

    public void initialize() {
        logger.log(TAG, "initialization");
        // The client reports purchase results to this object, so onPurchasesUpdated receives the
        // outcome of every flow that buy launches.
        billingClient = BillingClient.newBuilder(mContext)
                .enablePendingPurchases()
                .setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Setup finishes asynchronously; only an OK result leads to a purchases query, and
                // any other code is ignored here.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    logger.log(TAG, "connected");
                    reqIsThanked();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection is only logged; it is rebuilt later, when buy finds the
                // state DISCONNECTED or CLOSED.
                logger.log(TAG, "disconnected");
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        logger.log(TAG, "onPurchasesUpdated: " + billingResult.getDebugMessage());

        int responseCode = billingResult.getResponseCode();
        // A null list with OK does not match here and falls through to the error branch, which
        // shows the OK code as the error number.
        if (responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(mContext, "Пожалуйста, возвращайтесь, когда надумаете :)", Toast.LENGTH_LONG).show();
            logger.log(TAG, "onPurchasesUpdated: USER_CANCELED");
        }
        else {
            Toast.makeText(mContext, "Не сработало... Как же жаль :( Ошибка №" + responseCode, Toast.LENGTH_LONG).show();
            logger.log(TAG, "onPurchasesUpdated ERROR: BillingResponseCode " + responseCode);
        }
    }


    // ^^^^^^^^^^^^^^^^^^ BUY ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
    public void buy(Activity activity, String sku) {
        int connState = billingClient.getConnectionState();
        logger.log(TAG, "buy() connection state " + connState);

        // A reconnect is started but the purchase is not retried, so the user has to tap again
        // once connected; CONNECTING likewise just asks for a retry.
        if (connState == BillingClient.ConnectionState.DISCONNECTED || connState == BillingClient.ConnectionState.CLOSED) {
            initialize();
            Toast.makeText(activity, "Не соеденен с Google Play. Работает Интернет? Попробуйте еще раз", Toast.LENGTH_LONG).show();
        } else if (connState == BillingClient.ConnectionState.CONNECTING) {
            Toast.makeText(activity, "Соединяемся... Попробуйте еще раз.", Toast.LENGTH_LONG).show();
        } else {
            // INIT BUY
            targetSku = null;
            List<String> skuList = new ArrayList<>();
            skuList.add(sku);
            SkuDetailsParams.Builder skuQueryParams = SkuDetailsParams.newBuilder();
            skuQueryParams.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

            // The callback runs later, and it captures the activity and sku from this call to
            // launch the flow.
            billingClient.querySkuDetailsAsync(skuQueryParams.build(), (billingResult, skuDetailsList) -> {
                // Process the result from skuDetailsList
                logger.log(TAG,"onSkuDetailsResponse");
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    logger.log(TAG, "onSkuDetailsResponse != OK, but " + billingResult.getResponseCode());
                    AnalyticsHelper.getInstance().sendException(new Exception("onSkuDetailsResponse != OK, but " + billingResult.getResponseCode()));
                    Toast.makeText(mContext, "Ошибка " + billingResult.getResponseCode() + " получения товаров. Как так то? ) Напишите, пожалуйста, разработчикам", Toast.LENGTH_LONG).show();
                    return;
                }

                // only the first returned item is checked
                Iterator<SkuDetails> iterator = skuDetailsList.iterator();
                if (iterator.hasNext()) {
                    SkuDetails skuDetails = iterator.next();
                    Log.d(TAG, "skuDetailsList: " + skuDetails.getSku());
                    if (skuDetails.getSku().equals(sku)) {
                        targetSku = skuDetails;
                    }
                }
                if (targetSku == null) {
                    logger.log(TAG, "buy: ERROR: can't find such SKU in onSkuDetailsResponse");
                    Toast.makeText(activity, "Ошибка: не могу найти такой товар. Сообщите разработчикам, pls.", Toast.LENGTH_LONG).show();
                } else {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(targetSku)
                            .build();
                    BillingResult result = billingClient.launchBillingFlow(activity, flowParams);
                    int responseCode = result.getResponseCode();
                    // OK only means the purchase screen was launched; the purchase itself arrives
                    // later through onPurchasesUpdated.
                    if (responseCode != BillingClient.BillingResponseCode.OK) {
                        logger.log(TAG, "ERROR: launchBillingFlow response is " + responseCode);
                        Log.e(TAG, "ERROR: launchBillingFlow response is " + responseCode);
                        Toast.makeText(activity, "Ошибка в запросе покупки. Если не ясно почему, сообщите разработчикам код " + responseCode, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Consuming an in-app product lets the user buy it again; the outcome is delivered to
     * onConsumeResponse, because this object is passed as the listener.
     */
    public void consumePurchase(String purchaseToken) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        billingClient.consumeAsync(consumeParams, this);
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        logger.log(TAG,"onConsumeResponse: resultCode" + billingResult.getResponseCode() + " purchaseToken: " + purchaseToken);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The thanks flag is set only after consumption succeeds, not when the purchase is
            // first reported.
            Helper.setThanks(true);
            FirebaseHelper.getInstance().logEvent("Consumed", new Bundle());
            AnalyticsHelper.getInstance().sendAction(AnalyticsHelper.CATEGORY_BILLING, "Consume", "Consumed");
        } else {
            FirebaseHelper.getInstance().sendException(new Exception("Failed onConsumeResponse: " + billingResult.getResponseCode()));
            logger.log(TAG, "onConsumeResponse: getResponseCode=" + billingResult.getResponseCode());
            Toast.makeText(mContext, "Ошибка. Деньги вернутся через 2 дня. Напишите, pls, разработчикам. Код: " + billingResult.getResponseCode(), Toast.LENGTH_LONG).show();
        }
    }


    // ^^^^^^^^^^^^^^^^^^^^^^^^ PURCHASES ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^

    // Handles a single purchase: consumes it once it is purchased.
    void handlePurchase(Purchase purchase) {
        logger.log(TAG, "handlePurchase:\n orderID:" + purchase.getOrderId()
                + "\nPurchaseToken: " + purchase.getPurchaseToken()
                + "\nisAcknowledged: " + purchase.isAcknowledged()
                + "\nState: " + purchase.getPurchaseState());
        // Purchases in a state other than PURCHASED, such as pending ones, are not consumed; the
        // toast shows the raw numeric state.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            logger.log(TAG, "handlePurchase: state != PURCHASED. State=" + purchase.getPurchaseState());
            Toast.makeText(mContext, "Не удачный статус покупки: " + purchase.getPurchaseState(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mContext, "Спасибо огромнейшее! :) Ваша поддержка греет нам душу и животик ;)", Toast.LENGTH_LONG).show();
            consumePurchase(purchase.getPurchaseToken());
        }
    }

    /**
     * Checks if the user has purchased the item (gave a thanks)
     */
    public void reqIsThanked() {
        // The query is asynchronous; its result reaches onQueryPurchasesResponse, which replaces
        // the cached purchaseList.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this);
    }

    List<Purchase> purchaseList;

    /**
     * Answers from the list cached by the last completed query, because the query started here
     * finishes only after this method returns; it returns null before any OK response, and
     * otherwise the first purchase whose SKU list contains the given sku.
     */
    public Purchase getPurchase(String sku) {
        reqIsThanked();
        if (purchaseList == null) {
            reqIsThanked();
            return null;
        }
        for (Purchase purchase : purchaseList) {
            for (String skuItem : purchase.getSkus()) {
                if (skuItem.equals(sku)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        // On failure the earlier cached list is kept. On success any owned purchase, whatever its
        // SKU, sets the flag, and nothing here resets it to false.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            logger.log(TAG, "reqIsThanked(): onQueryPurchasesResponse != OK");
        } else {
            purchaseList = list;
            int count = purchaseList.size();
            logger.log(TAG,"reqIsThanked: count:" + count);
            if (count > 0) {
                Helper.setThanks(true);
            }
        }
    }
}
