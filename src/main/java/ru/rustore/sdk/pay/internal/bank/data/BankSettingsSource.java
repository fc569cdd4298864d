/*
 * Holds one object of type a from the Crashlytics settings package; BankDomainSource uses this
 * holder as its data source.
 */
package ru.rustore.sdk.pay.internal.bank.data;

import androidx.annotation.NonNull;

public final class BankSettingsSource {
    @NonNull
    public final com.google.firebase.crashlytics.internal.settings.a settings;

    public BankSettingsSource(@NonNull com.google.firebase.crashlytics.internal.settings.a settings) {
        this.settings = settings;
    }
}
