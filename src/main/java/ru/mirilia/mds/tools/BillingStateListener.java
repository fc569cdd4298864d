package ru.mirilia.mds.tools;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryPurchasesParams;

/**
 * Once the store is connected, asks it for the owned in-app purchases; the answer reaches
 * BillingManager.onQueryPurchasesResponse, which sets the thanked and playlist flags.
 */
public final class BillingStateListener implements BillingClientStateListener {
    private final BillingManager manager;

    public BillingStateListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        manager.logger.log("Billing", "setup finished: " + billingResult.getResponseCode());
        // Any setup result other than OK ends here: nothing is queried, and the flags stay as they
        // are.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
        // manager is also the purchases listener, so the answer arrives at
        // onQueryPurchasesResponse.
        manager.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build(), manager);
    }

    @Override
    public void onBillingServiceDisconnected() {
        manager.logger.log("Billing", "disconnected");
    }
}
