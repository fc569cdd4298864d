/*
 * Immutable value describing an SBP payment: the payment page URL, the purchase and invoice ids
 * and the purchase type. Equality compares the URL and both ids with equals and the purchase type
 * with ==. Hashing combines all four fields in the same order, so instances that are equal also
 * hash alike.
 */
package ru.rustore.sdk.pay.internal.payment.domain;

import androidx.annotation.NonNull;

import ru.rustore.sdk.pay.model.InvoiceId;
import ru.rustore.sdk.pay.model.PurchaseId;
import ru.rustore.sdk.pay.model.PurchaseType;
import ru.rustore.sdk.pay.model.Url;

public final class SbpPayment {

    @NonNull
    public final Url paymentUrl;

    @NonNull
    public final PurchaseId purchaseId;

    @NonNull
    public final InvoiceId invoiceId;

    @NonNull
    public final PurchaseType purchaseType;

    public SbpPayment(
            @NonNull Url paymentUrl,
            @NonNull PurchaseId purchaseId,
            @NonNull InvoiceId invoiceId,
            @NonNull PurchaseType purchaseType
    ) {
        this.paymentUrl = paymentUrl;
        this.purchaseId = purchaseId;
        this.invoiceId = invoiceId;
        this.purchaseType = purchaseType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SbpPayment)) return false;
        SbpPayment paymentVariant = (SbpPayment) obj;
        return paymentUrl.equals(paymentVariant.paymentUrl) &&
                purchaseId.equals(paymentVariant.purchaseId) &&
                invoiceId.equals(paymentVariant.invoiceId) &&
                purchaseType == paymentVariant.purchaseType;
    }

    @Override
    public int hashCode() {
        // Example: with field hashes u, p, i and t, the result is 31³·u + 31²·p + 31·i + t, with
        // int overflow wrapping silently.
        return 31 * (31 * (31 * paymentUrl.hashCode() + purchaseId.hashCode()) + invoiceId.hashCode()) + purchaseType.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        // The text form starts with "Sbp" rather than the class name and lists the fields in
        // declaration order.
        return "Sbp(" +
                "paymentUrl=" + paymentUrl +
                ", purchaseId=" + purchaseId +
                ", invoiceId=" + invoiceId +
                ", purchaseType=" + purchaseType +
                ")";
    }
}
