/*
 * Process-wide error and warning counters held in one static instance and incremented directly by
 * callers such as ApplicationWrapper.
 */
package ru.cydatia.sdk;

public final class ErrorCounter {
    public static final ErrorCounter INSTANCE;
    public int errorCount;
    public int warningCount;

    static {
        ErrorCounter counter = new ErrorCounter();
        counter.errorCount = 0;
        counter.warningCount = 0;
        INSTANCE = counter;
    }
}
