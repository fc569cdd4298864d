/*
 * Wraps the ThemeStore so callers depend on a repository object.
 */
package ru.rustore.sdk.pay.internal.theme;

public final class ThemeRepository {
    public final ThemeStore themeStore;

    public ThemeRepository(ThemeStore store) {
        this.themeStore = store;
    }
}
