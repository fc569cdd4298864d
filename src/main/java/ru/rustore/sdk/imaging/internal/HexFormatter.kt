/*
 * Formats one byte as two lowercase hex digits, so 10 gives 0a and -1 gives ff.
 */
package ru.rustore.sdk.imaging.internal

import kotlin.jvm.internal.Lambda

class HexFormatter(arity: Int) : Lambda<String>(arity), (Byte) -> String {

    override fun invoke(byte: Byte): String = "%02x".format(byte)

    companion object {

        @JvmField
        val INSTANCE = HexFormatter(1)
    }
}
