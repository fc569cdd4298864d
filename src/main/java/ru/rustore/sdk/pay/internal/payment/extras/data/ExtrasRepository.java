/*
 * Pairs an ExtrasSource, which holds the API and deserialization dependencies, with an
 * ExtrasMapper; the class only stores both.
 */
package ru.rustore.sdk.pay.internal.payment.extras.data;

import androidx.annotation.NonNull;

public final class ExtrasRepository {

    @NonNull
    public final ExtrasSource source;

    @NonNull
    public final ExtrasMapper mapper;

    public ExtrasRepository(
            @NonNull ExtrasSource source,
            @NonNull ExtrasMapper mapper
    ) {
        this.source = source;
        this.mapper = mapper;
    }

}
