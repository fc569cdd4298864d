/*
 * Holds a single Firebase Analytics handle, created once by init, and sends events and exceptions
 * to Firebase. The constructor also tags Crashlytics reports with whether the user has thanked.
 * sendAction writes each event to the local logger first and skips Firebase for dev versions.
 */
package ru.mirilia.mds.tools;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AnalyticsHelper {


    public static String CATEGORY_BILLING = "Billing";
    private final FirebaseAnalytics mFirebaseAnalytics;

    private static AnalyticsHelper instance;
    public static void init(Context context){
        if(instance == null)
            instance = new AnalyticsHelper(context);
    }
    /**
     * Null until init has run.
     */
    public static AnalyticsHelper getInstance() {
        return instance;
    }


    Logger logger;

    Context mContext;
    public AnalyticsHelper(Context context) {
        mContext = context;
        logger = Logger.getInstance();

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey("Thanked", Helper.isThanks());

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

    }

    public void sendException(Exception e){
        FirebaseCrashlytics.getInstance().recordException(e);

    }


    public synchronized void sendAction(String category, String label, String action) {
        logger.log(String.format("FirebaseAnalytics.Event %s %s %s", category, label, action));

        // Versions containing "dev" still get the local log line but no Firebase event.
        if(Helper.getVersion().contains("dev")) return;

        Bundle bundle = new Bundle();
        bundle.putString("Category", category);
        bundle.putString("Label", label);
        bundle.putString("Action", action);

        mFirebaseAnalytics.logEvent("select_content", bundle);
    }

}
