/*
 * Runs a suspend action over n chosen by l: 0 calls i0.d, 1 calls o() on n.i.d_2 and then collects
 * a flow from n, and any other code returns n.h.b() when it is already a u0.
 */
package androidx.datastore.core

import kotlin.coroutines.Continuation

class o(@JvmField val n: i0, d1: Continuation<*>?, @JvmField val l: Int) : suspend (Any?) -> Any? {

    override suspend fun invoke(p1: Any?): Any? {
        when (l) {
            0 -> {
                i0.d(n)
                return Unit
            }
            1 -> {
                (n.i.d_2 as kotlinx.coroutines.r).o()
                kotlinx.coroutines.flow.g0.c(n.g().e()).collect(z(0, n))
                return Unit
            }
            else -> {
                val h = n.h
                if (h.b() is u0) {
                    return h.b()
                }
                try {
                    // Otherwise n.h() runs, and a throw becomes g1(e, -1) instead of propagating.
                    n.h()
                } catch (e: Throwable) {
                    return g1(e, -1)
                }
                return i0.e(n, false) as o1
            }
        }
    }
}
