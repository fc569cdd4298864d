/*
 * Singleton that sends crash reports to Firebase Crashlytics unless the app version string
 * contains "dev". init stores the context and, only when reporting is enabled, fetches the
 * Crashlytics instance, so it must run before logException. sendBook and sendUser only write local
 * log lines. With reporting disabled, logException prints the stack trace and shows a long toast
 * instead.
 */
package ru.mirilia.mds.tools;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Objects;

public class FabricHelper {
    private static final String TAG = "MDS_FabricHelper";

    private static final FabricHelper ourInstance = new FabricHelper();
    /**
     * Static, so the context from the latest init call is shared by the single instance; the toast
     * branch needs it.
     */
    private static Context mContext;
    FirebaseCrashlytics crashlytics;

    public static FabricHelper getInstance() {
        return ourInstance;
    }

    public void init(Context context) {
        mContext = context;

        if (!isEnabled()) {
            return;
        }

        crashlytics = FirebaseCrashlytics.getInstance();
    }

    public void sendBook(String title, int position, boolean isTextReady, boolean isVoiceReady) {
        Logger.getInstance().log("DwldNotification sendBook()");

        if (!isEnabled()) {
            return;
        }
        Log.d(TAG, "sendBook");
    }

    public void sendUser() {
        Logger.getInstance().log(TAG, "sendUser()");

        if (!isEnabled()) {
            return;
        }
        Log.d(TAG, "sendUser()");
    }

    public void logException(Exception e) {
        if (isEnabled()) {
            // Crashlytics only records the message text; without a message the exception's own
            // text is logged. crashlytics is null if init() was never called.
            crashlytics.log(Objects.toString(e.getMessage(), e.toString()));
        } else {
            e.printStackTrace();
            Toast.makeText(mContext, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }

    }

    // Crash reporting is off for dev builds
    private boolean isEnabled() {
        // The check is a substring match, so a version such as "1.4-dev2" turns reporting off.
        return !Helper.getVersion().contains("dev");
    }
}
