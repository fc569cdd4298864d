/*
 * Groups the coupon mapper, payment method mapper and logger into one object that ExtrasRepository
 * holds next to its ExtrasSource. The constructor stores the three references as given, and the
 * class holds no mapping logic of its own.
 */
package ru.rustore.sdk.pay.internal.payment.extras.data;

import androidx.annotation.NonNull;

import ru.rustore.sdk.pay.internal.coupon.data.mapper.CouponMapper;
import ru.rustore.sdk.pay.internal.logging.PayLogger;
import ru.rustore.sdk.pay.internal.payment.method.data.PaymentMethodMapper;

public final class ExtrasMapper {

    @NonNull
    public final CouponMapper couponMapper;

    @NonNull
    public final PaymentMethodMapper paymentMethodMapper;

    @NonNull
    public final PayLogger logger;

    public ExtrasMapper(
            @NonNull CouponMapper couponMapper,
            @NonNull PaymentMethodMapper paymentMethodMapper,
            @NonNull PayLogger logger
    ) {
        this.couponMapper = couponMapper;
        this.paymentMethodMapper = paymentMethodMapper;
        this.logger = logger;
    }

}
