/*
 * Returns the app version string held in the versionProvider's d field, or null when there is
 * none.
 */
package ru.rustore.sdk.pay.internal.appversion.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.internal.util.f0;

import kotlin.m;

public final class AppVersionSource {

    @NonNull
    public final f0 versionProvider;

    public AppVersionSource(@NonNull f0 versionProvider) {
        this.versionProvider = versionProvider;
    }

    @Nullable
    public String getAppVersion() {
        // The cast to String throws ClassCastException for a non-string value; a null casts fine
        // and is returned as null.
        String str = (String) ((m) versionProvider.d).getValue();
        return str != null ? str : null;
    }
}
