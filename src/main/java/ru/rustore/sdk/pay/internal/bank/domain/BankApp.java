/*
 * Groups a bank app's validated name, logo Url, PackageName and BankSchema into an immutable value
 * object. Equality and hashing cover all four parts.
 */
package ru.rustore.sdk.pay.internal.bank.domain;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.rustore.sdk.pay.model.PackageName;
import ru.rustore.sdk.pay.model.Url;

public final class BankApp {
    @NonNull
    public final AppName name;

    @NonNull
    public final Url logoUrl;

    @NonNull
    public final PackageName packageName;

    @NonNull
    public final BankSchema schema;

    public BankApp(
            @NonNull AppName name,
            @NonNull Url logoUrl,
            @NonNull PackageName packageName,
            @NonNull BankSchema schema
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
        BankApp bankApp = (BankApp) o;
        return name.equals(bankApp.name) && logoUrl.equals(bankApp.logoUrl) && packageName.equals(bankApp.packageName) && schema.equals(bankApp.schema);
    }

    @Override
    public int hashCode() {
        // Folds the fields as ((n*31 + l)*31 + p)*31 + s with int overflow wrapping; for n=1, l=2,
        // p=3, s=4 that is 31, then 1023, then 31806, then 31810. It uses the wrapped strings'
        // hashes, which match AppName and BankSchema hashCode, so it stays consistent with equals.
        int result = name.value.hashCode() * 31;
        result = (logoUrl.hashCode() + result) * 31;
        result = (packageName.hashCode() + result) * 31;
        return schema.value.hashCode() + result;
    }

    @NonNull
    @Override
    public String toString() {
        return "BankApp(" +
                "name=" + name +
                ", logoUrl=" + logoUrl +
                ", packageName=" + packageName +
                ", schema=" + schema +
                ')';
    }

}
