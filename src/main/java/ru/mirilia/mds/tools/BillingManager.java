/*
 * Runs in-app purchases through a Play Billing client that the constructor builds, registers
 * itself on as purchase listener, and starts connecting. buy looks up the product and opens the
 * store's purchase screen. onPurchasesUpdated then acknowledges a "playlist" purchase and consumes
 * any other, which leads to onAcknowledgePurchaseResponse or onConsumeResponse. A successful
 * acknowledge queries existing subscriptions and in-app purchases, and onQueryPurchasesResponse
 * turns what it finds into the thanks flag and the "bought_playlist" preference. Each step tells
 * the user the result with a toast and writes to the logger under one tag.
 */
package ru.mirilia.mds.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Collections;
import java.util.List;

import ru.mirilia.mds.Analytics;

public final class BillingManager implements PurchasesUpdatedListener, ConsumeResponseListener, PurchasesResponseListener, AcknowledgePurchaseResponseListener {
    /**
     * Tag for every log line this class writes.
     */
    private static final String TAG = "Billing3";
    /**
     * Holds the manager, and through app a Context, in a static field; the lint warning about that
     * is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    public static BillingManager instance;

    /**
     * Serves as the Context for the billing client builder and for every toast.
     */
    public final Analytics app;
    public final Logger logger;

    public final BillingClient billingClient;

    public BillingManager(Analytics app) {
        this.app = app;
        logger = Logger.getInstance();
        logger.log(TAG, "initialization");
        // Allows one-time purchases to arrive in a pending state; such purchases reach
        // onPurchasesUpdated with a state other than PURCHASED.
        PendingPurchasesParams params = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();
        billingClient = BillingClient.newBuilder(app)
                .enablePendingPurchases(params)
                .setListener(this)
                .build();
        // The connection is asynchronous and its outcome goes to BillingStateListener; buy starts
        // another attempt if it finds the client not connected.
        billingClient.startConnection(new BillingStateListener(this));
    }

    @Override
    public final void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        logger.log(TAG, "onAcknowledgePurchaseResponse: resultCode" + billingResult.getResponseCode());
        switch (billingResult.getResponseCode()) {
            // Success marks the user as thanked and then re-reads owned purchases of both types;
            // each query answers separately in onQueryPurchasesResponse.
            case BillingResponseCode.OK: {
                Helper.setThanks(true);

                QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build();
                billingClient.queryPurchasesAsync(params, this);
                QueryPurchasesParams params1 = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();
                billingClient.queryPurchasesAsync(params1, this);
                Bundle bundle = new Bundle();
                FirebaseHelper.getInstance().logEvent("acknowledged", bundle);
                Toast.makeText(app, "Готово! Пользуйтесь с удовольствием :)", Toast.LENGTH_LONG).show();
                break;
            }
            // Failures go to Crashlytics unless Helper.isDev() is true, and are also logged, sent
            // to AnalyticsHelper and shown with the response code.
            default: {
                Exception e = new Exception("Failed onConsumeResponse: " + billingResult.getResponseCode());
                if (!Helper.isDev()) {FirebaseCrashlytics.getInstance().recordException(e);}
                logger.log(TAG, "onConsumeResponse: getResponseCode=" + billingResult.getResponseCode());
                final String msg = "Ошибка. Деньги вернутся через 2 дня. Напишите, pls, разработчикам. Код: " + billingResult.getResponseCode();

                AnalyticsHelper.getInstance().sendException(new Exception("onConsumeResponse: getResponseCode=" + billingResult.getResponseCode()));
                Toast.makeText(app, msg, Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    public final void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
        logger.log(TAG, "onConsumeResponse: resultCode" + billingResult.getResponseCode());
        switch (billingResult.getResponseCode()) {
            // Success marks the user as thanked and reports the consumption to both analytics
            // helpers.
            case BillingResponseCode.OK: {
                Helper.setThanks(true);
                Bundle bundle = new Bundle();
                FirebaseHelper.getInstance().logEvent("Consumed", bundle);
                AnalyticsHelper.getInstance().sendAction("Billing", "Consume", "Consumed");
                break;
            }
            // Here the Crashlytics report is skipped when the version string contains "dev", and
            // nothing goes to AnalyticsHelper.
            default: {
                Exception e = new Exception("Failed onConsumeResponse: " + billingResult.getResponseCode());
                if (!Helper.getVersion().contains("dev")) {FirebaseCrashlytics.getInstance().recordException(e);}
                logger.log(TAG, "onConsumeResponse: getResponseCode=" + billingResult.getResponseCode());
                final String msg = "Ошибка. Деньги вернутся через 2 дня. Напишите, pls, разработчикам. Код: " + billingResult.getResponseCode();
                Toast.makeText(app, msg, Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    public final void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Logs the debug message first, whatever the response.
        logger.log(TAG, "onPurchasesUpdated: " + billingResult.getDebugMessage());
        int responseCode = billingResult.getResponseCode();
        // Case order matters only for the fall-through out of OK, which lands in default;
        // USER_CANCELED after it is still matched by value.
        switch (responseCode) {
            case BillingResponseCode.OK: {
                if (purchases != null) {
                    // Each purchase in the list is handled on its own, with its own toast.
                    for (Purchase purchase : purchases) {
                        logger.log(TAG, "handlePurchase:\n orderID:" + purchase.getOrderId() +
                                "\nisAcknowledged: " + purchase.isAcknowledged() +
                                "\nState: " + purchase.getPurchaseState());
                        switch (purchase.getPurchaseState()) {
                            case Purchase.PurchaseState.PURCHASED: {
                                final String msg = "Спасибо огромнейше! :) Ваша поддержка греет нам душу и животик ;)";
                                Toast.makeText(app, msg, Toast.LENGTH_LONG).show();
                                // Only the first product id decides: "playlist" is acknowledged
                                // and stays owned, and anything else is consumed so it can be
                                // bought again.
                                if (purchase.getSkus().get(0).equals("playlist")) {
                                    String purchaseToken = purchase.getPurchaseToken();
                                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchaseToken).build();
                                    // The answer comes back in onAcknowledgePurchaseResponse.
                                    billingClient.acknowledgePurchase(params, this);
                                } else {
                                    String purchaseToken = purchase.getPurchaseToken();
                                    ConsumeParams params = ConsumeParams.newBuilder()
                                            .setPurchaseToken(purchaseToken).build();
                                    // The answer comes back in onConsumeResponse.
                                    billingClient.consumeAsync(params, this);
                                }
                                break;
                            }
                            default: {
                                // Pending and other non-PURCHASED states are only logged and
                                // shown; nothing is acknowledged or consumed for them here.
                                logger.log(TAG, "handlePurchase: state != PURCHASED. State=" + purchase.getPurchaseState());
                                final String msg = "Не удачный статус покупки: " + purchase.getPurchaseState();
                                Toast.makeText(app, msg, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }
                // an OK response without a purchase list is reported as an error
            }
            default: {
                final String msg = "Не сработало... Как же жаль :( Ошибка №" + responseCode;
                Toast.makeText(app, msg, Toast.LENGTH_LONG).show();
                logger.log(TAG, "onPurchasesUpdated ERROR: BillingResponseCode " + responseCode);
                break;
            }
            // Cancelling gets its own toast instead of the error message.
            case BillingResponseCode.USER_CANCELED: {
                // The user canceled the purchase order in the purchase dialog.
                final String msg = "Пожалуйста, возвращайтесь, когда надумаете :)";
                Toast.makeText(app, msg, Toast.LENGTH_LONG).show();
                logger.log(TAG, "onPurchasesUpdated: USER_CANCELED");
                break;
            }
        }
    }


    //Запрос покупок, для проверки "спасибы" - определим так
    @Override
    public final void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
        int responseCode = billingResult.getResponseCode();
        switch (responseCode) {
            case BillingResponseCode.OK: {
                // Every returned purchase counts, whatever its state or product, so one purchase
                // of any kind is enough to set thanks.
                int count = list.size();
                logger.log(TAG, "reqIsThanked: count:" + count);
                if (count > 0) {
                    Helper.setThanks(true);
                }
                for (Purchase purchase : list) {
                    // bought_playlist is only ever set to true here, never cleared.
                    for (String sku : purchase.getSkus()) {
                        if (sku.equals("playlist")) {
                            Helper.getPr().edit().putBoolean("bought_playlist", true).apply();
                        }
                    }
                }
                break;
            }
            // A failed query leaves both flags as they were.
            default: {
                logger.log(TAG, "reqIsThanked(): onQueryPurchasesResponse != OK");
                return;
            }
        }
    }

    /**
     * Asks the store for the product, then opens its purchase screen; the outcome arrives in
     * onPurchasesUpdated.
     */
    public void buy(Activity activity, String sku) {
        logger.log(TAG, "buy " + sku + ", connection state " + billingClient.getConnectionState());
        // When not connected, the purchase isn't queued: a new connection starts and the user is
        // asked to try again.
        if (billingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTED) {
            billingClient.startConnection(new BillingStateListener(this));
            Toast.makeText(activity, "Соединяемся... Попробуйте еще раз.", Toast.LENGTH_LONG).show();
            return;
        }
        // The product is looked up as an in-app item only.
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(sku)).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            // A failed lookup and an empty result both get the not-found toast.
            if (billingResult.getResponseCode() != BillingResponseCode.OK || skuDetailsList.isEmpty()) {
                logger.log(TAG, "buy: no such product, code " + billingResult.getResponseCode());
                Toast.makeText(activity, "Ошибка: не могу найти такой товар. Сообщите разработчикам, pls.", Toast.LENGTH_LONG).show();
                return;
            }
            // Uses the first details; only one id was requested.
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
            // A non-OK code here means the purchase screen did not open.
            int responseCode = billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
            if (responseCode != BillingResponseCode.OK) {
                logger.log(TAG, "ERROR: launchBillingFlow response is " + responseCode);
                Toast.makeText(activity, "Ошибка в запросе покупки. Если не ясно почему, сообщите разработчикам код " + responseCode, Toast.LENGTH_LONG).show();
            }
        });
    }
}
