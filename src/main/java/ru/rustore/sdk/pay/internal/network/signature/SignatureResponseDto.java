/*
 * Immutable value holding three strings from a signature response: key id, signature value and
 * response data. Equality compares all three with String.equals. Hashing folds in all three as
 * well, so two instances with equal strings are interchangeable as hash keys.
 */
package ru.rustore.sdk.pay.internal.network.signature;

import androidx.annotation.NonNull;
import androidx.media3.common.p;

public final class SignatureResponseDto {

    @NonNull
    public final String keyId;

    @NonNull
    public final String value;

    @NonNull
    public final String responseData;

    public SignatureResponseDto(
            @NonNull String keyId,
            @NonNull String value,
            @NonNull String responseData
    ) {
        this.keyId = keyId;
        this.value = value;
        this.responseData = responseData;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SignatureResponseDto)) return false;
        SignatureResponseDto other = (SignatureResponseDto) obj;
        return keyId.equals(other.keyId) &&
                value.equals(other.value) &&
                responseData.equals(other.responseData);
    }

    @Override
    public final int hashCode() {
        int partial = androidx.privacysandbox.ads.adservices.java.internal.a.b(keyId.hashCode() * 31, 31, value);
        // Adds responseData's hash to the partial result built from keyId and value. All three
        // fields therefore affect the hash, which keeps it consistent with equals.
        return responseData.hashCode() + partial;
    }

    @NonNull
    @Override
    public final String toString() {
        return p.r(new StringBuilder("SignatureResponseDto(keyId=").append(keyId).append(", value=").append(value)
                .append(", responseData="), responseData, ')');
    }

}
