/*
 * Wraps a string as a value object that refuses, at construction, any value k.U0 flags. It
 * compares, hashes and prints by that string alone.
 */
package ru.rustore.sdk.pay.internal.bank.domain;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.text.k;

import yads.a3;

public final class AppName {
    @NonNull
    public final String value;

    public AppName(@NonNull String value) {
        this.value = value;
        // The name must not be blank
        if (k.U0(value)) {
            // The constructor never returns normally here: a3.l is called, and if it returns,
            // throw null raises a NullPointerException, so no AppName exists with such a value.
            a3.l("Check failed.");
            throw null;
        }
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AppName appName = (AppName) o;
        return value.equals(appName.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "AppName(" +
                "value=" + value +
                ')';
    }
}
