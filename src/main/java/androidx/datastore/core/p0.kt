/*
 * Holds the saved locals of a suspended p.a call, and on resume it stores the result in o, sets
 * the sign bit of q as a flag, then re-enters p.a with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package androidx.datastore.core

import kotlin.coroutines.jvm.internal.ContinuationImpl

class p0(@JvmField val p: r0, c1: ContinuationImpl?) : ContinuationImpl(c1) {
    @JvmField
    var l: r0? = null

    @JvmField
    var m: l0? = null

    @JvmField
    var n = false

    @JvmField
    var o: Any? = null

    @JvmField
    var q = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        o = result
        q = q or Int.MIN_VALUE
        return p.a(null, this)
    }
}
