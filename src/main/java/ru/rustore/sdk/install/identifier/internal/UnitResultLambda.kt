/*
 * A function object that accepts any value and does nothing, with shared Throwable and Unit
 * instances.
 */
package ru.rustore.sdk.install.identifier.internal

internal class UnitResultLambda<T : Any> : (T) -> Unit {
    override fun invoke(it: T) {}

    companion object {
        val THROWABLE_IGNORER = UnitResultLambda<Throwable>()
        val UNIT_IGNORER = UnitResultLambda<Unit>()
    }
}
