/*
 * Holds the BankMetricsSource at the top of the bank data chain, without adding any behaviour of
 * its own.
 */
package ru.rustore.sdk.pay.internal.bank.domain;

import androidx.annotation.NonNull;

import ru.rustore.sdk.pay.internal.bank.data.BankMetricsSource;

public final class BankRepository {

    @NonNull
    public final BankMetricsSource source;

    public BankRepository(@NonNull BankMetricsSource source) {
        this.source = source;
    }
}
