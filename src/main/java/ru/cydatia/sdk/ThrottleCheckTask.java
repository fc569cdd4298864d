/*
 * Runnable that fetches throttle information and posts the outcome through SdkCore. Mode 0 queries
 * v1 and posts ThrottleResultTask mode 0 or 1; any other mode queries v2 and posts mode 2 or 3. In
 * both cases the lower mode is chosen when e_2 is set.
 */
package ru.cydatia.sdk;

public final class ThrottleCheckTask implements Runnable {
    public final int mode;
    public final Cybertonica cybertonica;

    public ThrottleCheckTask(Cybertonica cybertonica, int mode) {
        this.mode = mode;
        this.cybertonica = cybertonica;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                SdkCore core = this.cybertonica.core;
                try {
                    com.google.android.gms.cloudmessaging.e state = Utils.fetchThrottleInfo("v1");
                    core.post(state.e_2 != null ? new ThrottleResultTask(state, 0) : new ThrottleResultTask(state, 1));
                } catch (Exception e) {
                    // A failed fetch posts a different task instead, built with 4 for v1 and 3 for
                    // v2.
                    core.post(new com.google.android.datatransport.runtime.scheduling.jobscheduling.a(4));
                }
                return;
            default:
                SdkCore core2 = this.cybertonica.core;
                try {
                    com.google.android.gms.cloudmessaging.e captcha = Utils.fetchThrottleInfo("v2");
                    core2.post(captcha.e_2 != null ? new ThrottleResultTask(captcha, 2) : new ThrottleResultTask(captcha, 3));
                } catch (Exception e2) {
                    core2.post(new com.google.android.datatransport.runtime.scheduling.jobscheduling.a(3));
                }
                return;
        }
    }
}
