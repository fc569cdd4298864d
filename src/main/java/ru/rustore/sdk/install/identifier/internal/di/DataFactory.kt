/*
 * Supplies a new IdentifierServiceBinder each time it is invoked, as a no-argument factory.
 */
package ru.rustore.sdk.install.identifier.internal.di

import ru.rustore.sdk.install.identifier.internal.data.IdentifierServiceBinder

internal object DataFactory : () -> IdentifierServiceBinder {
    override fun invoke(): IdentifierServiceBinder = IdentifierServiceBinder()
}
