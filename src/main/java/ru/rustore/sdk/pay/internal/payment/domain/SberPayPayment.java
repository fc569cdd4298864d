/*
 * Immutable value describing a SberPay payment: the payment page URL, the purchase and invoice ids
 * and the purchase type. Equality checks the URL and both ids with equals and the purchase type by
 * identity (==). Hashing folds in all four fields in that same order, so equal instances produce
 * equal hashes.
 */
package ru.rustore.sdk.pay.internal.payment.domain;

import androidx.annotation.NonNull;

import ru.rustore.sdk.pay.model.InvoiceId;
import ru.rustore.sdk.pay.model.PurchaseId;
import ru.rustore.sdk.pay.model.PurchaseType;
import ru.rustore.sdk.pay.model.Url;

public final class SberPayPayment {

    @NonNull
    public final Url paymentUrl;

    @NonNull
    public final PurchaseId purchaseId;

    @NonNull
    public final InvoiceId invoiceId;

    @NonNull
    public final PurchaseType purchaseType;

    public SberPayPayment(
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
        if (!(obj instanceof SberPayPayment)) return false;
        SberPayPayment paymentVariant = (SberPayPayment) obj;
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
        // The text form starts with "SberPay" rather than the class name and lists the fields in
        // declaration order.
        return "SberPay(" +
                "paymentUrl=" + paymentUrl +
                ", purchaseId=" + purchaseId +
                ", invoiceId=" + invoiceId +
                ", purchaseType=" + purchaseType +
                ")";
    }
}
