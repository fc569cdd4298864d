/*
 * Two stateless placeholder states, empty and loading; with no equals override they compare by
 * identity.
 */
package ru.rustore.sdk.pay.internal.presentation.viewmodel.bank;

public final class BankStatusObject implements BankViewState {
    public static final BankStatusObject empty = new BankStatusObject();
    public static final BankStatusObject loading = new BankStatusObject();
}
