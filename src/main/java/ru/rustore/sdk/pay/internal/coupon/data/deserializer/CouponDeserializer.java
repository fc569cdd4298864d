/*
 * Turns a JSON array of coupon objects into CouponDto instances in array order, collected in what
 * a.i returns and passed through a.c. Any missing or mistyped field throws JSONException and
 * aborts the whole call, so no partial result comes back.
 */
package ru.rustore.sdk.pay.internal.coupon.data.deserializer;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.internal.model.t1;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

import ru.rustore.sdk.pay.internal.coupon.data.model.CouponDto;
import ru.rustore.sdk.pay.internal.coupon.data.model.CouponIntervalDto;

public final class CouponDeserializer {
    @NonNull
    public static kotlin.collections.builders.c deserializeCoupons(@NonNull JSONArray source) throws JSONException {
        kotlin.collections.builders.c deserizlized = androidx.appcompat.app.a.i();
        int size = source.length();
        // An empty array skips the loop, so a.c receives the collection with nothing added.
        for (int i = 0; i < size; i++) {
            var couponJSON = source.getJSONObject(i);
            var intervalJSON = couponJSON.getJSONObject("couponInterval");
            // getString and getLong throw JSONException when a key is absent. Resolution is the
            // only field read through t1.d instead.
            deserizlized.add(new CouponDto(
                    Objects.requireNonNull(couponJSON.getString("id")),
                    couponJSON.getLong("nominal"),
                    Objects.requireNonNull(couponJSON.getString("shortDescription")),
                    new CouponIntervalDto(
                            Objects.requireNonNull(intervalJSON.getString("startDate")),
                            Objects.requireNonNull(intervalJSON.getString("endDate"))
                    ),
                    Objects.requireNonNull(couponJSON.getString("status")),
                    t1.d(couponJSON, "resolution"),
                    Objects.requireNonNull(couponJSON.getString("segment"))
            ));
        }
        return androidx.appcompat.app.a.c(deserizlized);
    }
}
