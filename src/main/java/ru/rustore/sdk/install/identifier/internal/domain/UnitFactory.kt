/*
 * A no-argument function that does nothing and returns Unit.
 */
package ru.rustore.sdk.install.identifier.internal.domain

internal object UnitFactory : () -> Unit {
    override fun invoke() {}
}
