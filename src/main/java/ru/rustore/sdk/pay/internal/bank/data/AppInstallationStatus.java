/*
 * Records whether an app is installed as an immutable value object that compares, hashes and
 * prints by that single flag.
 */
package ru.rustore.sdk.pay.internal.bank.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class AppInstallationStatus {
    public final boolean installed;

    public AppInstallationStatus(boolean installed) {
        this.installed = installed;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AppInstallationStatus that = (AppInstallationStatus) o;
        return installed == that.installed;
    }

    @Override
    public int hashCode() {
        // Uses the same constants as Boolean.hashCode, 1231 for true and 1237 for false, so equal
        // flags always give equal hashes.
        return installed ? 1231 : 1237;
    }

    @NonNull
    @Override
    public String toString() {
        return "AppInstallationStatus(" +
                "installed=" + installed +
                ')';
    }
}
