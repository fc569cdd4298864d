/*
 * Wraps the Play Billing client as a single shared instance for one-time in-app items that are
 * bought and then consumed. init creates the instance, and its constructor builds the client and
 * starts connecting. A successful setup sets the connected flag and checks owned purchases to set
 * the thanks state. buy queries details for one SKU and launches the purchase flow, and results
 * arrive in onPurchasesUpdated. That method hands each purchase to handlePurchase, which consumes
 * it, and onConsumeResponse then sets the thanks state. Every outcome is shown to the user as a
 * long toast and written to the logger.
 */
package ru.mirilia.mds.tools;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Billing3 implements PurchasesUpdatedListener, ConsumeResponseListener {
    private static final String TAG = "Billing3";

    /**
     * Stays null until init runs, so getInstance returns null before that.
     */
    private static Billing3 instance;

    private final Context mContext;
    private final Logger logger;
    /**
     * Written only by the connection callbacks in initialize and read by buy to decide whether to
     * start a purchase or reconnect.
     */
    private boolean connected = false;

    private BillingClient billingClient;

    /**
     * buy compares the SKU string it receives against the returned details by exact equality, so
     * callers must pass these values unchanged.
     */
    public static final String SKU_LUNCH = "lunch";
    public static final String SKU_COFFEE = "coffee";
    public static final String SKU_PIZZA = "pizza";

    /**
     * Holds the last list fetched by reqIsThanked and is read by getPurchase; it stays null if
     * that query returned no list.
     */
    List<Purchase> purchaseList;
    /**
     * Shared between buy and its SKU-details callback: cleared at the start of each buy and set
     * only when the returned entry matches the requested SKU.
     */
    SkuDetails targetSku;

    public static Billing3 getInstance() {
        return instance;
    }

    /**
     * A later call with a different context is ignored, and the first instance and its context are
     * kept.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new Billing3(context);
        }
    }

    Billing3(Context context) {
        // The application context is stored so the long-lived instance does not hold on to an
        // activity; toasts in the purchase and consume callbacks use it.
        mContext = context.getApplicationContext();
        logger = Logger.getInstance();

        initialize();
    }

    /**
     * Each call builds a new client and replaces the field, so the client from an earlier call is
     * no longer used; buy calls this again when not connected.
     */
    public void initialize() {
        logger.log(TAG, "initialization");

        // Pending purchases are accepted, and they reach handlePurchase in a state other than
        // PURCHASED, so they are reported but not consumed.
        billingClient = BillingClient.newBuilder(mContext)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A non-OK setup result leaves connected false with no retry here; the next buy
                // call starts a new connection.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    logger.log(TAG, "connected");
                    reqIsThanked();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                logger.log(TAG, "disconnected");
                // Clearing the flag makes the next buy rebuild the client instead of using the
                // disconnected one.
                connected = false;
            }
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        logger.log(TAG, "onPurchasesUpdated: " + billingResult.getDebugMessage());
        int code = billingResult.getResponseCode();

        // An OK code with a null list does not match this branch and falls through to the error
        // toast, showing the OK code.
        if (code == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(mContext, "\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u043e\u0437\u0432\u0440\u0430\u0449\u0430\u0439\u0442\u0435\u0441\u044c" +
                            ", \u043a\u043e\u0433\u0434\u0430 \u043d\u0430\u0434\u0443\u043c\u0430\u0435\u0442\u0435 :)",
                    Toast.LENGTH_LONG).show();
            logger.log(TAG, "onPurchasesUpdated: USER_CANCELED");
        } else  {
            Toast.makeText(mContext, "\u041d\u0435 \u0441\u0440\u0430\u0431\u043e\u0442\u0430\u043b\u043e... \u041a\u0430\u043a" +
                            " \u0436\u0435 \u0436\u0430\u043b\u044c :( \u041e\u0448\u0438\u0431\u043a\u0430 \u2116" + code,
                    Toast.LENGTH_LONG).show();
            logger.log(TAG, "onPurchasesUpdated ERROR: BillingResponseCode " + code);
        }
    }

    /**
     * Starts a purchase of one in-app SKU. The outcome of the purchase itself is delivered later
     * to onPurchasesUpdated, not returned here.
     */
    public void buy(@NonNull Activity activity, @NonNull String sku) {
        if (!connected) {
            // Only starts reconnecting and then returns without buying; the user has to call buy
            // again after setup finishes.
            initialize();
            Toast.makeText(activity, "\u041d\u0435 \u043c\u043e\u0433\u0443 \u0441\u043e\u0435\u0434\u0435\u043d\u0438\u0442\u044c\u0441\u044f" +
                            " \u0441 Google Play. \u0420\u0430\u0431\u043e\u0442\u0430\u0435\u0442 \u0418\u043d\u0442\u0435\u0440\u043d\u0435\u0442?",
                    Toast.LENGTH_LONG).show();
            logger.log(TAG, "buy(): !connected");
            return;
        }

        // Clearing prevents details left over from an earlier buy of another SKU from being
        // launched when this query returns no match.
        targetSku = null;

        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                        logger.log(TAG, "onSkuDetailsResponse");
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Only one SKU is queried, so only the first returned entry is checked
                            Iterator<SkuDetails> iterator = skuDetailsList.iterator();
                            if (iterator.hasNext()) {
                                SkuDetails skuDetails = iterator.next();
                                Log.d(TAG, "skuDetailsList: " + skuDetails.getSku());
                                // For example, buying "coffee" takes the first entry only if its
                                // getSku equals "coffee"; otherwise targetSku stays null and the
                                // not-found toast is shown.
                                if (skuDetails.getSku().equals(sku))
                                    targetSku = skuDetails;
                            }

                            if (targetSku == null) {
                                logger.log(TAG, "buy: ERROR: can't find such SKU in onSkuDetailsResponse");
                                Toast.makeText(activity, "\u041e\u0448\u0438\u0431\u043a\u0430: \u043d\u0435 \u043c\u043e\u0433\u0443 \u043d\u0430\u0439\u0442\u0438 \u0442\u0430\u043a\u043e\u0439 \u0442\u043e\u0432\u0430\u0440. \u0421\u043e\u043e\u0431\u0449\u0438\u0442\u0435 \u0440\u0430\u0437\u0440\u0430" +
                                        "\u0431\u043e\u0442\u0447\u0438\u043a\u0430\u043c, pls.", Toast.LENGTH_LONG).show();
                            } else {
                                final BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(targetSku)
                                        .build();

                                // This only opens the purchase screen; only an immediate non-OK
                                // code is handled here, while the actual purchase result comes
                                // through onPurchasesUpdated.
                                BillingResult result = billingClient.launchBillingFlow(activity, flowParams);
                                int resultCode = result.getResponseCode();
                                if (resultCode != BillingClient.BillingResponseCode.OK) {
                                    logger.log(TAG, "ERROR: launchBillingFlow response is " + resultCode);
                                    Log.e(TAG, "ERROR: launchBillingFlow response is " + resultCode);
                                    Toast.makeText(activity, "\u041e\u0448\u0438\u0431\u043a\u0430 \u0432 \u0437\u0430\u043f\u0440\u043e\u0441\u0435 \u043f\u043e\u043a\u0443\u043f\u043a\u0438. \u0415\u0441\u043b\u0438 " +
                                            "\u043d\u0435 \u044f\u0441\u043d\u043e \u043f\u043e\u0447\u0435\u043c\u0443, \u0441\u043e\u043e\u0431\u0449\u0438\u0442\u0435 \u0440\u0430" +
                                            "\u0437\u0440\u0430\u0431\u043e\u0442\u0447\u0438\u043a\u0430\u043c \u043a\u043e\u0434 " + resultCode, Toast.LENGTH_LONG).show();
                                }
                            }

                        } else {
                            logger.log(TAG, "onSkuDetailsResponse != OK, but " + billingResult.getResponseCode());
                            // Besides the log and toast, a failed details query is also reported
                            // to analytics as an exception.
                            AnalyticsHelper.getInstance().sendException(new Exception("onSkuDetailsResponse != OK, but " + billingResult.getResponseCode()));
                            Toast.makeText(mContext, "\u041e\u0448\u0438\u0431\u043a\u0430 " + billingResult.getResponseCode()
                                + " \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f \u0442\u043e\u0432\u0430\u0440\u043e\u0432. \u041a\u0430\u043a \u0442\u0430\u043a \u0442\u043e? ) \u041d\u0430\u043f\u0438\u0448\u0438" +
                                            "\u0442\u0435, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0440\u0430\u0437\u0440\u0430" +
                                            "\u0431\u043e\u0442\u0447\u0438\u043a\u0430\u043c", Toast.LENGTH_LONG).show();

                        }
                    }
        });
    }

    /**
     * Consumes the purchase identified by the token, making the item available to buy again.
     */
    public void consumePurchase(String purchaseToken) {
        ConsumeParams build = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();

        // Passing this instance as the listener routes the result to onConsumeResponse, where the
        // thanks state is set.
        billingClient.consumeAsync(build, this);
    }

    @Override
    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
        logger.log(TAG, "onConsumeResponse: resultCode" + billingResult.getResponseCode() + " purchaseToken: " + s);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Toast.makeText(mContext, "\u041e\u0442\u043f\u0440\u0430\u0432" +
                    "\u043b\u0435\u043d\u043e! \u0421\u043f\u0430\u0441\u0438\u0431\u043e \u043e\u0433\u0440\u043e" +
                    "\u043c\u043d\u043e\u0435! :)", Toast.LENGTH_LONG).show();
            AnalyticsHelper.getInstance().sendAction(AnalyticsHelper.CATEGORY_BILLING, "Consume", "Consumed");

            // Along this purchase path, the thanks state is set only after a successful consume.
            Helper.setThanks();
        } else {
            Toast.makeText(mContext, "\u041e\u0448\u0438\u0431\u043a\u0430. \u0414\u0435\u043d\u044c" +
                    "\u0433\u0438 \u0432\u0435\u0440\u043d\u0443\u0442\u0441\u044f \u0447\u0435\u0440\u0435" +
                    "\u0437 2 \u0434\u043d\u044f. \u041d\u0430\u043f\u0438\u0448\u0438\u0442\u0435, " +
                    "pls, \u0440\u0430\u0437\u0440\u0430\u0431\u043e\u0442\u0447\u0438\u043a\u0430" +
                    "\u043c. \u041a\u043e\u0434: " + billingResult.getResponseCode(), Toast.LENGTH_LONG).show();
            AnalyticsHelper.getInstance().sendException(new Exception("Failed onConsumeResponse: " + billingResult.getResponseCode()));
            logger.log(TAG, "onConsumeResponse: getResponseCode=" + billingResult.getResponseCode());
        }
    }

    void handlePurchase(Purchase purchase) {
        logger.log(TAG, "handlePurchase:\n orderID:" + purchase.getOrderId()
                + "\nPurchaseToken: " + purchase.getPurchaseToken()
                + "\nisAcknowledged: " + purchase.isAcknowledged() +
                "\nState: "+purchase.getPurchaseState());

        // Only PURCHASED items are consumed; pending or other states get a toast with the raw
        // state number and are left unconsumed.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            logger.log(TAG, "handlePurchase: state != PURCHASED. State=" + purchase.getPurchaseState());
            Toast.makeText(mContext, "\u041d\u0435 \u0443" +
                            "\u0434\u0430\u0447\u043d\u044b\u0439 \u0441\u0442\u0430\u0442\u0443\u0441 \u043f\u043e\u043a\u0443" +
                            "\u043f\u043a\u0438: "+purchase.getPurchaseState(),
                    Toast.LENGTH_LONG).show();
        } else {
            // Grant entitlement to the user.
            consumePurchase(purchase.getPurchaseToken());
        }
    }

    /**
     * Queries the in-app purchases the client reports as owned, stores them in purchaseList and
     * sets the thanks state if there is at least one. A count of zero does not clear the state. It
     * runs after each successful setup and from getPurchase.
     */
    public void reqIsThanked() {
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        purchaseList = purchasesResult.getPurchasesList();
        if (purchaseList == null) {
            logger.log(TAG, "reqIsThanked(): purchaseList=null");
            return;
        }
        int count = purchaseList.size();
        logger.log(TAG, "reqIsThanked: count:" + count);
        if (count > 0) {
            Helper.setThanks();
        }
    }

    public Purchase getPurchase(@NonNull String sku) {
        // Refreshes purchaseList first, so the search below uses a fresh query rather than an
        // older result.
        reqIsThanked();

        if (purchaseList == null) return null;

        for (Purchase purchase : purchaseList) {
            // The first purchase whose SKU exactly equals the argument is returned; with no match
            // or a null list the method returns null.
            if (purchase.getSku().equals(sku))
                return purchase;
        }

        return null;
    }
}
