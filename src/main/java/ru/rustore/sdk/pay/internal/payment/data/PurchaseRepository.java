/*
 * Holds a payment request factory and a marker object. It also provides a static mapper that turns
 * a raw network response into a PurchaseResponseDto. The mapper reads the JSON object under the
 * "body" key. From it, purchaseId, invoiceId, purchaseStatus and purchaseType are read as required
 * strings, and paymentUrl is read through a helper.
 */
package ru.rustore.sdk.pay.internal.payment.data;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.internal.model.t1;

import java.util.Objects;

import org.json.JSONObject;

import ru.rustore.sdk.pay.internal.network.NetworkResponse;

public final class PurchaseRepository {

    @NonNull
    public final PaymentRequestFactory requestFactory;

    @NonNull
    public final PaymentDataMarker responseParser;

    public PurchaseRepository(
            @NonNull PaymentRequestFactory requestFactory,
            @NonNull PaymentDataMarker responseParser
    ) {
        this.requestFactory = requestFactory;
        this.responseParser = responseParser;
    }

    @NonNull
    public static PurchaseResponseDto mapPurchase(@NonNull PurchaseRepository $this, @NonNull NetworkResponse response) {
        try {
            // Throws JSONException if rawBody is not a JSON object or lacks a "body" object. It
            // does the same if a required key is missing, and the catch below passes that
            // exception on.
            JSONObject body = new JSONObject(response.rawBody).getJSONObject("body");
            return new PurchaseResponseDto(
                    Objects.requireNonNull(body.getString("purchaseId")),
                    Objects.requireNonNull(body.getString("invoiceId")),
                    t1.d(body, "paymentUrl"),
                    Objects.requireNonNull(body.getString("purchaseStatus")),
                    Objects.requireNonNull(body.getString("purchaseType"))
            );
        } catch (Throwable thrown) {
            // sneakyThrow never returns normally. The throw here only satisfies the compiler, and
            // the original exception, checked or not, reaches the caller unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
