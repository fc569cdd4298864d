/*
 * Wraps a bank schema string as a value object that refuses, at construction, any value k.U0
 * flags. It compares, hashes and prints by that string alone.
 */
package ru.rustore.sdk.pay.internal.bank.domain;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.text.k;

import yads.a3;

public final class BankSchema {

    @NonNull
    public final String value;

    public BankSchema(@NonNull String value) {
        this.value = value;
        // The schema must not be blank
        if (k.U0(value)) {
            // Construction cannot complete past this point: either a3.l throws, or throw null
            // raises a NullPointerException, so a rejected value never yields a BankSchema.
            a3.l("Check failed.");
            throw null;
        }
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BankSchema schema = (BankSchema) o;
        return value.equals(schema.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "BankSchema(" +
                "value=" + value +
                ')';
    }

}
