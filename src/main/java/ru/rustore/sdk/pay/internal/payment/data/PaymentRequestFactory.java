/*
 * Builds a scheduled payment request. The default-arguments helper decides which optional
 * arguments become null, then wraps a PaymentRequestTask in a FromCallableSingle. It schedules
 * that single on the reactive library's default scheduler. The factory itself only stores the
 * connection and device id providers. The task receives the whole factory as its first argument.
 */
package ru.rustore.sdk.pay.internal.payment.data;

import androidx.annotation.NonNull;

import kotlin.m;

import ru.rustore.sdk.pay.internal.network.connection.ConnectionProvider;
import ru.rustore.sdk.pay.internal.network.deviceid.DeviceIdProvider;
import ru.rustore.sdk.pay.model.PurchaseId;
import ru.rustore.sdk.pay.model.SdkTheme;
import ru.rustore.sdk.pay.model.Url;
import ru.rustore.sdk.reactive.core.ReactiveSchedulers;
import ru.rustore.sdk.reactive.core.Scheduler;
import ru.rustore.sdk.reactive.single.FromCallableSingle;
import ru.rustore.sdk.reactive.single.SchedulingSingle;

public final class PaymentRequestFactory {

    @NonNull
    public final ConnectionProvider connection;

    @NonNull
    public final DeviceIdProvider deviceId;

    public PaymentRequestFactory(
            @NonNull ConnectionProvider connection,
            @NonNull DeviceIdProvider deviceId
    ) {
        this.connection = connection;
        this.deviceId = deviceId;
    }

    // Each set bit of mask replaces the matching optional argument with null
    public static SchedulingSingle createPaymentSingle$default(
            PaymentRequestFactory paymentRequestFactory,
            Url url,
            Url url2,
            Url url3,
            String optionalValue,
            SdkTheme sdkTheme,
            String requiredValue,
            PurchaseId purchaseId,
            int mask
    ) {
        // Example: mask 5 (binary 101) nulls url and url3 but keeps url2, and mask 0 passes every
        // optional argument through. requiredValue and purchaseId have no bit and are always
        // passed as given.
        Url effectiveUrl = (mask & 1) != 0 ? null : url;
        Url effectiveUrl2 = (mask & 2) != 0 ? null : url2;
        Url effectiveUrl3 = (mask & 4) != 0 ? null : url3;
        String effectiveValue = (mask & 8) != 0 ? null : optionalValue;
        // Bit 16 covers the theme. The task receives the theme last, after requiredValue and
        // purchaseId, so the task's argument order differs from this method's.
        SdkTheme effectiveTheme = (mask & 16) != 0 ? null : sdkTheme;
        // Dereferences the factory so that a null factory fails here with NullPointerException,
        // before any task is built.
        paymentRequestFactory.getClass();
        PaymentRequestTask task = new PaymentRequestTask(paymentRequestFactory, effectiveUrl, effectiveUrl2, effectiveUrl3,
                effectiveValue, requiredValue, purchaseId, effectiveTheme);
        FromCallableSingle single = new FromCallableSingle(task);
        m defaultSchedulerLazy = ReactiveSchedulers.defaultSchedulerLazy;
        Scheduler scheduler = ReactiveSchedulers.defaultScheduler();
        return new SchedulingSingle(single, scheduler, 1);
    }
}
