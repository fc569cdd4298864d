/*
 * Carries a bank app's name, logo URL, package name and schema as four non-null strings, with
 * equality, hashing and printing based on all four. BankApp holds the same four values as typed
 * wrappers.
 */
package ru.rustore.sdk.pay.internal.bank.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class BankAppDto {

    @NonNull
    public final String name;

    @NonNull
    public final String logoUrl;

    @NonNull
    public final String packageName;

    @NonNull
    public final String schema;

    public BankAppDto(
            @NonNull String name,
            @NonNull String logoUrl,
            @NonNull String packageName,
            @NonNull String schema
    ) {
        this.name = name;
        this.logoUrl = logoUrl;
        this.packageName = packageName;
        this.schema = schema;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BankAppDto that = (BankAppDto) o;
        // Compares each field with String.equals, which is case-sensitive; a null field on this
        // side would throw NullPointerException.
        return name.equals(that.name) && logoUrl.equals(that.logoUrl) && packageName.equals(that.packageName) && schema.equals(that.schema);
    }

    @Override
    public int hashCode() {
        // Starts from name.hashCode() times 31. That value goes to a.b with 31 and logoUrl, and
        // the result goes to a.b again with 31 and packageName. Adding schema.hashCode() makes all
        // four compared fields feed the hash.
        int result = androidx.privacysandbox.ads.adservices.java.internal.a.b(
                androidx.privacysandbox.ads.adservices.java.internal.a.b(name.hashCode() * 31, 31, logoUrl),
                31, packageName);
        return schema.hashCode() + result;
    }

    @NonNull
    @Override
    public String toString() {
        return "BankAppDto(" +
                "name=" + name +
                ", logoUrl=" + logoUrl +
                ", packageName=" + packageName +
                ", schema=" + schema +
                ')';
    }
}
