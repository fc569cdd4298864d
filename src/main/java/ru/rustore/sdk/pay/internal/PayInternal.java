/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package ru.rustore.sdk.pay.internal;

public final class PayInternal {
}
