/*
 * Keeps one volatile value, null until set, visible across threads.
 */
package ru.rustore.sdk.pay.internal.coupon.data.datasource;

public final class CouponLazyHolder {
    public volatile Object value;
}
