/*
 * Stand-in for Firebase Performance, which no registry here serves: traces are timed locally
 * and written to the Android log.
 */
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {
    public static Trace startTrace(String name) {
        return new Trace(name);
    }
}
