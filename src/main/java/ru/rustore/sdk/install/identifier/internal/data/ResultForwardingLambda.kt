package ru.rustore.sdk.install.identifier.internal.data

import ru.rustore.sdk.reactive.single.SingleEmitter

/**
 * Forwards an identifier (variants 0 and 2) or an error (other variants) to [emitter].
 */
internal class ResultForwardingLambda(
    val emitter: SingleEmitter<String>,
    private val variant: Int,
) : (Any) -> Unit {
    /**
     * The value is cast without a check, so a type that does not match the variant throws
     * ClassCastException and nothing is emitted.
     */
    override fun invoke(value: Any) {
        when (variant) {
            0, 2 -> emitter.onSuccess(value as String)
            else -> emitter.onError(value as Throwable)
        }
    }
}
