/*
 * Guards work with one Mutex and keeps a counter: a increments and returns it, c reads it, d waits
 * for the lock, and e exposes the flow c.
 */
package androidx.datastore.core

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class n1(s: String) : v0 {
    @JvmField
    val a_3: Mutex = Mutex()

    @JvmField
    val b = androidx.webkit.internal.k(10)

    @JvmField
    val c = u(m1(2, null))

    override suspend fun a(): Int {
        return (b.c_3 as AtomicInteger).incrementAndGet()
    }

    override suspend fun <R> b(p1: suspend (Boolean) -> R): R {
        // tryLock never waits, so the block learns whether it holds the lock, and unlock runs only
        // in that case, even on exception.
        val locked = a_3.tryLock()
        try {
            return p1(locked)
        } finally {
            if (locked) {
                a_3.unlock()
            }
        }
    }

    override suspend fun c(): Int {
        return (b.c_3 as AtomicInteger).get()
    }

    override suspend fun <R> d(l: suspend () -> R): R = a_3.withLock { l() }

    override fun e(): Flow<Unit> = c
}
