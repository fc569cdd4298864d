/*
 * Class with no fields or behavior; PurchaseRepository holds one as its responseParser.
 */
package ru.rustore.sdk.pay.internal.payment.data;

public final class PaymentDataMarker {

    public PaymentDataMarker() {
    }

}
