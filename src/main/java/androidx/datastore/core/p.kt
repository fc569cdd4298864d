/*
 * Suspend callback chosen by l: code 0 reports whether an o1 is not a u0, and any other code logs
 * its String argument as a remote-config fetch error.
 */
package androidx.datastore.core

import android.util.Log
import kotlin.coroutines.Continuation

class p(i1: Int, d1: Continuation<*>?, @JvmField val l: Int) : suspend (Any?) -> Any? {

    override suspend fun invoke(p1: Any?): Any? {
        when (l) {
            0 -> return (p1 as o1) !is u0
            else -> {
                Log.e("FirebaseSessions", "Error failed to fetch the remote configs: " + (p1 as String))
                return Unit
            }
        }
    }
}
