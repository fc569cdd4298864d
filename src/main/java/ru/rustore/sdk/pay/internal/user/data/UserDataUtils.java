/*
 * Declares no members and has no behavior of its own.
 */
package ru.rustore.sdk.pay.internal.user.data;

public final class UserDataUtils {
}
