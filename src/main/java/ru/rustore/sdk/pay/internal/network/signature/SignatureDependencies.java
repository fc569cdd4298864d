/*
 * Bundles the signature key sources, a marker object and a logger into one value passed as a
 * single dependency. The fields are final and assigned once, and the constructor stores them
 * unchanged.
 */
package ru.rustore.sdk.pay.internal.network.signature;

import androidx.annotation.NonNull;

import ru.rustore.sdk.pay.internal.logging.PayLogger;

public final class SignatureDependencies {

    public final SignatureKeys keys;
    public final SignatureMarker marker;
    public final PayLogger logger;

    public SignatureDependencies(
            @NonNull SignatureKeys keys,
            @NonNull SignatureMarker marker,
            @NonNull PayLogger logger
    ) {
        this.keys = keys;
        this.marker = marker;
        this.logger = logger;
    }

}
