/*
 * Pairs a BankNetworkMetricsSource with a metrics object of type i; BankRepository takes this pair
 * as its only source.
 */
package ru.rustore.sdk.pay.internal.bank.data;

import androidx.annotation.NonNull;

import ru.rustore.sdk.metrics.internal.i;

public final class BankMetricsSource {

    @NonNull
    public final BankNetworkMetricsSource source;

    @NonNull
    public final i metrics;

    public BankMetricsSource(@NonNull BankNetworkMetricsSource source, @NonNull i metrics) {
        this.source = source;
        this.metrics = metrics;
    }
}
