/*
 * Holds the configuration map read by BackUrlProvider; the map may be null.
 */
package ru.rustore.sdk.pay.internal.url.data;

import java.util.Map;

public final class UrlParams {

    public final Map<String, String> params;

    public UrlParams(Map<String, String> configMap) {
        this.params = configMap;
    }
}
