/*
 * Stores one ConnectionProvider reference for the extras data layer; the class itself defines no
 * requests or other behavior.
 */
package ru.rustore.sdk.pay.internal.payment.extras.data;

import androidx.annotation.NonNull;

import ru.rustore.sdk.pay.internal.network.connection.ConnectionProvider;

public final class ExtrasApi {

    @NonNull
    public final ConnectionProvider connection;

    public ExtrasApi(@NonNull ConnectionProvider connection) {
        this.connection = connection;
    }

}
