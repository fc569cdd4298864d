/*
 * Holds an Android Context in a final field so other components can receive it as a typed
 * dependency.
 */
package ru.rustore.sdk.pay.internal.app.data;

import android.content.Context;

import androidx.annotation.NonNull;

public final class AppContextSource {

    @NonNull
    public final Context context;

    public AppContextSource(@NonNull Context context) {
        this.context = context;
    }
}
