/*
 * Holds the current SDK theme in an AtomicReference that starts as LIGHT, so threads can read and
 * replace it atomically.
 */
package ru.rustore.sdk.pay.internal.theme;

import java.util.concurrent.atomic.AtomicReference;

import ru.rustore.sdk.pay.model.SdkTheme;

public final class ThemeStore {
    public final AtomicReference<SdkTheme> theme;

    public ThemeStore() {
        this.theme = new AtomicReference<>(SdkTheme.LIGHT);
    }
}
