/*
 * Groups the web logging wrapper and a SessionProvider into one object. Both references are final,
 * set once in the constructor and not checked, so callers must pass non-null values.
 */
package ru.rustore.sdk.pay.internal.network.session.web;

import androidx.annotation.NonNull;

import ru.rustore.sdk.pay.internal.network.session.SessionProvider;

public final class WebSessionDependencies {

    public final WebLogging logging;
    public final SessionProvider session;

    public WebSessionDependencies(
            @NonNull WebLogging logging,
            @NonNull SessionProvider session
    ) {
        this.logging = logging;
        this.session = session;
    }

}
