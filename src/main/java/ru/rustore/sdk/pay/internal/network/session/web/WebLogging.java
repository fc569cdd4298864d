/*
 * Wraps one PayLogger reference so web session code can receive logging as a single constructor
 * argument.
 */
package ru.rustore.sdk.pay.internal.network.session.web;

import androidx.annotation.NonNull;

import ru.rustore.sdk.pay.internal.logging.PayLogger;

public final class WebLogging {

    public final PayLogger logger;

    public WebLogging(@NonNull PayLogger logger) {
        this.logger = logger;
    }

}
