/*
 * Wraps a BankSettingsSource as the bank domain layer's settings dependency, adding nothing beyond
 * holding the reference.
 */
package ru.rustore.sdk.pay.internal.bank.domain;

import androidx.annotation.NonNull;

import ru.rustore.sdk.pay.internal.bank.data.BankSettingsSource;

public final class BankDomainSource {

    @NonNull
    public final BankSettingsSource dataSource;

    public BankDomainSource(@NonNull BankSettingsSource dataSource) {
        this.dataSource = dataSource;
    }
}
