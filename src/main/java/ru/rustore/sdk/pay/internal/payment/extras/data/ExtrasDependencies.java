/*
 * Bundles the coupon deserializer and the payment method data source that ExtrasSource receives
 * alongside ExtrasApi. Both are final references stored once without validation, so callers must
 * pass non-null values as annotated.
 */
package ru.rustore.sdk.pay.internal.payment.extras.data;

import androidx.annotation.NonNull;

import ru.rustore.sdk.pay.internal.coupon.data.deserializer.CouponDeserializer;
import ru.rustore.sdk.pay.internal.payment.method.data.PaymentMethodDataSource;

public final class ExtrasDependencies {

    @NonNull
    public final CouponDeserializer couponDeserializer;

    @NonNull
    public final PaymentMethodDataSource paymentMethodSource;

    public ExtrasDependencies(
            @NonNull CouponDeserializer couponDeserializer,
            @NonNull PaymentMethodDataSource paymentMethodSource
    ) {
        this.couponDeserializer = couponDeserializer;
        this.paymentMethodSource = paymentMethodSource;
    }

}
