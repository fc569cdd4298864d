/*
 * Declares an abstract class with no members, so it cannot be instantiated directly.
 */
package ru.rustore.sdk.pay.internal.di;

public abstract class PayDiModule {
}
