/*
 * Pairs a BankConnectionSource with a metrics object of type c, forming the layer between
 * BankMetricsSource and the wrapped ConnectionProvider.
 */
package ru.rustore.sdk.pay.internal.bank.data;

import androidx.annotation.NonNull;

public final class BankNetworkMetricsSource {

    @NonNull
    public final BankConnectionSource networkSource;

    @NonNull
    public final ru.rustore.sdk.metrics.internal.c metrics;

    public BankNetworkMetricsSource(@NonNull BankConnectionSource networkSource, @NonNull ru.rustore.sdk.metrics.internal.c metrics) {
        this.networkSource = networkSource;
        this.metrics = metrics;
    }
}
