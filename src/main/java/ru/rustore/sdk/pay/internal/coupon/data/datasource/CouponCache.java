/*
 * Creates one cache object of type j, with argument 3, per instance.
 */
package ru.rustore.sdk.pay.internal.coupon.data.datasource;

import androidx.media3.extractor.ogg.j;

public final class CouponCache {
    public final j cache = new j(3);
}
