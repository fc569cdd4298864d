/*
 * Maps one argument to a string by the id fixed at construction. Id 0 returns the runtime class
 * name of a Manifest, and any other id throws. The companion holds one instance for each of ids 0
 * and 1.
 */
package ru.ok.tracer.base.manifest

import kotlin.jvm.internal.Lambda
import ru.ok.tracer.manifest.Manifest

class ClassNameFunction(arity: Int, private val id: Int) : Lambda<Any?>(arity), (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        when (id) {
            0 -> {
                // A null or non-Manifest argument makes this cast throw.
                val manifest = p1 as Manifest
                return manifest.javaClass.name
            }
            else -> throw androidx.privacysandbox.ads.adservices.java.internal.a.d(p1)
        }
    }

    companion object {

        @JvmField
        val nameOf = ClassNameFunction(1, 0)

        @JvmField
        val unsupported = ClassNameFunction(1, 1)
    }
}
