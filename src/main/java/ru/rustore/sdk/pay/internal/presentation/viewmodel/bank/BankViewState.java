/*
 * Common marker type for bank screen states such as BankAppsContent and BankStatusObject.
 */
package ru.rustore.sdk.pay.internal.presentation.viewmodel.bank;

public interface BankViewState {
}
