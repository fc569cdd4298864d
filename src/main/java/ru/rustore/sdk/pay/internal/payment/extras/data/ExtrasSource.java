/*
 * Combines the extras API connection holder with the extras deserialization dependencies; it
 * stores both references and adds no behavior.
 */
package ru.rustore.sdk.pay.internal.payment.extras.data;

import androidx.annotation.NonNull;

public final class ExtrasSource {

    @NonNull
    public final ExtrasApi api;

    @NonNull
    public final ExtrasDependencies dependencies;

    public ExtrasSource(
            @NonNull ExtrasApi api,
            @NonNull ExtrasDependencies dependencies
    ) {
        this.api = api;
        this.dependencies = dependencies;
    }

}
