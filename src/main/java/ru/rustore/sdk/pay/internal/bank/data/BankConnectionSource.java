/*
 * Wraps a ConnectionProvider for the bank data layer; BankNetworkMetricsSource receives this
 * wrapper as its network source.
 */
package ru.rustore.sdk.pay.internal.bank.data;

import androidx.annotation.NonNull;

import ru.rustore.sdk.pay.internal.network.connection.ConnectionProvider;

public final class BankConnectionSource {

    @NonNull
    public final ConnectionProvider connection;

    public BankConnectionSource(@NonNull ConnectionProvider connection) {
        this.connection = connection;
    }
}
