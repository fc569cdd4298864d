/*
 * Builds the back-navigation URL from the app's configured scheme.
 */
package ru.rustore.sdk.pay.internal.url.data;

import java.util.Map;

import ru.rustore.sdk.pay.model.RuStorePaymentException;
import ru.rustore.sdk.pay.model.Url;

public final class BackUrlProvider {

    public final UrlParams source;

    public BackUrlProvider(UrlParams configMapSource) {
        this.source = configMapSource;
    }

    public final Url buildUrl() {
        Map<String, String> urlParams = this.source.params;
        String scheme = urlParams == null ? null : urlParams.get("scheme");
        if (scheme == null) {
            throw new RuStorePaymentException.ApplicationSchemeWasNotProvided();
        }
        return new Url(scheme + "://rustore/sdkPay/back");
    }
}
