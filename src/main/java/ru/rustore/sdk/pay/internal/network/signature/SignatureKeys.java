/*
 * Pairs a public key repository with a public key data source, so signature code can reach both
 * layers through one object. The constructor only stores the two references and does no checking
 * or lookup.
 */
package ru.rustore.sdk.pay.internal.network.signature;

import androidx.annotation.NonNull;

import ru.rustore.sdk.pay.internal.network.publickey.data.PublicKeyDataSource;
import ru.rustore.sdk.pay.internal.network.publickey.domain.PublicKeyRepository;

public final class SignatureKeys {

    public final PublicKeyRepository publicKeyDomain;
    public final PublicKeyDataSource publicKeyData;

    public SignatureKeys(
            @NonNull PublicKeyRepository publicKeyDomain,
            @NonNull PublicKeyDataSource publicKeyData
    ) {
        this.publicKeyDomain = publicKeyDomain;
        this.publicKeyData = publicKeyData;
    }

}
