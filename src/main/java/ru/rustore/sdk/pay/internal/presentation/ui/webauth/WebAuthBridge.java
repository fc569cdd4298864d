/*
 * Exposes two methods to JavaScript running in a WebView, and each one forwards its string
 * argument unchanged to the matching callback's invoke.
 */
package ru.rustore.sdk.pay.internal.presentation.ui.webauth;

import android.webkit.JavascriptInterface;

import androidx.room.g;

public final class WebAuthBridge {
    public final g errorCallback;
    public final g payInfoCallback;

    public WebAuthBridge(g payInfoCallback, g errorCallback) {
        this.payInfoCallback = payInfoCallback;
        this.errorCallback = errorCallback;
    }

    /**
     * WebView calls annotated methods on its own background thread, not on the main thread.
     */
    @JavascriptInterface
    public final void handleError(String str) {
        this.errorCallback.invoke(str);
    }

    @JavascriptInterface
    public final void setPayInfo(String str) {
        this.payInfoCallback.invoke(str);
    }
}
