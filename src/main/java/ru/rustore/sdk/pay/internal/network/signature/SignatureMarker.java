/*
 * Class with no fields or behavior; its instances carry no data.
 */
package ru.rustore.sdk.pay.internal.network.signature;

public final class SignatureMarker {

    public SignatureMarker() {
    }

}
