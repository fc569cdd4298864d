/*
 * Application subclass that starts the SDK only in the app's primary process. It hands the
 * application context to SdkCore when none is set and registers ActivityLifecycleTracker for
 * activity callbacks.
 */
package ru.cydatia.sdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.dpforge.primaree.ApplicationExtensions;
import com.my.target.oc;

public class ApplicationWrapper extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        if (!ApplicationExtensions.isPrimaryProcess(this)) return;
        try {
            Context context = this.getApplicationContext();
            SdkCore core = SdkCore.INSTANCE;
            // A context that is already set is kept, so an earlier initialization is not
            // overwritten.
            if (core.context == null) {
                core.context = context;
            }
            registerActivityLifecycleCallbacks(ActivityLifecycleTracker.INSTANCE);
        } catch (Exception e) {
            // Failures are logged, counted in ErrorCounter and reported through SdkCore, so they
            // do not crash app startup.
            android.util.Log.e("Cybertonica", e.getMessage(), e);
            ErrorCounter.INSTANCE.errorCount++;
            Log.e("Cybertonica", "Error in ApplicationWrapper.onCreate()", e);
            SdkCore.INSTANCE.reportError(new oc("Error in ApplicationWrapper.onCreate()", 18, e));
        }

    }
}
