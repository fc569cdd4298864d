/*
 * Runnable that inspects a throttle result posted by ThrottleCheckTask. Modes 0 and 2 share one
 * branch, and modes 1 and 3 share the default branch; every path ends in an exception.
 */
package ru.cydatia.sdk;

public final class ThrottleResultTask implements Runnable {
    public final com.google.android.gms.cloudmessaging.e result;
    public final int mode;

    public ThrottleResultTask(com.google.android.gms.cloudmessaging.e result, int mode) {
        this.mode = mode;
        this.result = result;
    }

    // a valid result has no handler and ends in a NullPointerException
    @Override
    public final void run() {
        switch (this.mode) {
            // Modes 0 and 2 test e_2. When the task is posted by ThrottleCheckTask, these modes
            // are chosen only if e_2 was non-null at check time.
            case 0:
                Cybertonica cybertonica = Cybertonica.instance;
                if (this.result.e_2 != null) {
                    throw null;
                } else {
                    throw new RuntimeException("Cannot get delaySec, throttling is not active");
                }
            // Modes 1 and 3 check c_3 first and then d_2, so a missing c_3 reports the captchaId
            // error before d_2 is looked at.
            case 1:
                Cybertonica cybertonica2 = Cybertonica.instance;
                if (this.result.c_3 == null) {
                    throw new RuntimeException("Cannot get captchaId, throttling is active");
                } else if (this.result.d_2 != null) {
                    throw null;
                } else {
                    throw new RuntimeException("Cannot get bitmap, throttling is active");
                }
            case 2:
                Cybertonica cybertonica3 = Cybertonica.instance;
                if (this.result.e_2 != null) {
                    throw null;
                } else {
                    throw new RuntimeException("Cannot get delaySec, throttling is not active");
                }
            default:
                Cybertonica cybertonica4 = Cybertonica.instance;
                if (this.result.c_3 == null) {
                    throw new RuntimeException("Cannot get captchaId, throttling is active");
                } else if (this.result.d_2 != null) {
                    throw null;
                } else {
                    throw new RuntimeException("Cannot get bitmap, throttling is active");
                }
        }

    }
}
