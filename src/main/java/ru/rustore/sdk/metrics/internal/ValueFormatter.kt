/*
 * A one-argument formatter whose behaviour is picked by kind. Kinds 0, 1 and 2 turn a value into
 * text, and the three shared instances use them. Other kinds only cast their argument and return
 * Unit.
 */
package ru.rustore.sdk.metrics.internal

import kotlin.jvm.internal.Lambda

internal class ValueFormatter(arity: Int, private val kind: Int) : Lambda<Any>(arity), (Any?) -> Any {

    // The owner argument is not used.
    constructor(owner: androidx.media3.datasource.cache.l, kind: Int) : this(1, kind)

    override fun invoke(value: Any?): Any = when (kind) {
        // The number is truncated to a byte and printed as two lowercase hex digits: 255 becomes
        // byte -1, which prints as "ff".
        0 -> String.format("%02x", (value as Number).toByte())
        1 -> "'${value as String}'"
        2 -> "'${(value as MetricsValue).value}'"
        // Kinds 3 and above produce nothing. The cast throws ClassCastException if the argument
        // has the wrong type.
        3 -> {
            value as Throwable
            Unit
        }
        else -> {
            value as Unit
            Unit
        }
    }

    companion object {
        @JvmField
        val HEX_BYTE = ValueFormatter(1, 0)

        @JvmField
        val QUOTED_STRING = ValueFormatter(1, 1)

        @JvmField
        val QUOTED_FIELD = ValueFormatter(1, 2)
    }
}
