/*
 * Maps any Throwable to an empty string, with one shared instance kept in INSTANCE.
 */
package ru.rustore.sdk.install.identifier.internal.data

internal class EmptyStringLambda : (Throwable) -> String {
    override fun invoke(it: Throwable): String {
        return ""
    }

    companion object {
        val INSTANCE = EmptyStringLambda()
    }
}
