/*
 * Bank view state that carries the list of bank apps to show. Two instances are equal exactly when
 * their lists are equal, and toString labels the state Content.
 */
package ru.rustore.sdk.pay.internal.presentation.viewmodel.bank;

import java.util.ArrayList;

public final class BankAppsContent implements BankViewState {
    /**
     * Raw list held by reference; a null list would make equals and hashCode throw.
     */
    public final ArrayList bankApps;

    public BankAppsContent(ArrayList arrayList) {
        this.bankApps = arrayList;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof BankAppsContent) {
                return this.bankApps.equals(((BankAppsContent) obj).bankApps);
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.bankApps.hashCode();
    }

    @Override
    public final String toString() {
        return "Content(bankApps=" + this.bankApps + ")";
    }
}
