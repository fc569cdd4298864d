/*
 * Holds one shared string slot that starts as null; callers can read and replace it atomically
 * through the public AtomicReference.
 */
package ru.rustore.sdk.pay.internal.network.session.web;

import java.util.concurrent.atomic.AtomicReference;

public final class WebSessionHolder {

    public final AtomicReference<String> sessionRef;

    public WebSessionHolder() {
        sessionRef = new AtomicReference<>(null);
    }

}
