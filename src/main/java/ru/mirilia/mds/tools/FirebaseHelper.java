/*
 * Sends analytics events and crash reports to Firebase, but only when the app's version name lacks
 * "dev", as isEnabled checks through Helper.getVersion. init caches the Crashlytics and Analytics
 * instances and tags the user with whichever Helper flags are set. Once the app instance id
 * arrives asynchronously, init uses it as the user id for both services. The public senders each
 * re-check isEnabled, so a dev build sends nothing. Helper.init must have run first, since each
 * check reads the package info through Helper's stored context.
 */
package ru.mirilia.mds.tools;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Objects;

public class FirebaseHelper {
    private static final FirebaseHelper ourInstance = new FirebaseHelper();
    private static final String TAG = "FabricHelper";
    private FirebaseAnalytics mFirebaseAnalytics;
    FirebaseCrashlytics crashlytics;
    public static FirebaseHelper getInstance() {
        return ourInstance;
    }

    /**
     * Must run before sendBook, logEvent and logException in a non-dev build, since they use the
     * fields set here. Each user property is set only when its flag is true, so any stored value
     * is "true".
     */
    public void init(Context context) {
        if (!isEnabled()) return;
        crashlytics = FirebaseCrashlytics.getInstance();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        if (Helper.isThanks()) mFirebaseAnalytics.setUserProperty("thanks", String.valueOf(Helper.isThanks()));
        if (Helper.isPromo()) mFirebaseAnalytics.setUserProperty("promo", String.valueOf(Helper.isPromo()));
        if (Helper.isEgg()) mFirebaseAnalytics.setUserProperty("egg", String.valueOf(Helper.isEgg()));
        if (Helper.isEmbeddedPlrOnline()) mFirebaseAnalytics.setUserProperty("embeddedPlrOnline", String.valueOf(Helper.isEmbeddedPlrOnline()));
        if (Helper.isEmbeddedPlrSD()) mFirebaseAnalytics.setUserProperty("embeddedPlrSD", String.valueOf(Helper.isEmbeddedPlrSD()));
        // The id arrives later in this listener; if the task fails, neither service gets a user
        // id.
        FirebaseAnalytics.getInstance(context).getAppInstanceId().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                String pseudoId = task.getResult();
                Logger.getInstance().log(TAG, "user_pseudo_id = " + pseudoId);
                mFirebaseAnalytics.setUserId(pseudoId);
                FirebaseCrashlytics.getInstance().setUserId(pseudoId);
            }
        });
    }

    public void sendBook(String bookPath, int bookId, boolean bookIsOnline, boolean aboutEmbedded) {
        Log.d(TAG, "sendBook");
        if (!isEnabled()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, bookId);
        bundle.putBoolean("online", bookIsOnline);
        bundle.putBoolean("embedded", aboutEmbedded);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, bookPath);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    public void logException(Exception e) {
        if (isEnabled()) {
            // The exception must carry a message, because requireNonNull throws
            // NullPointerException on a null one. Only the message text goes to the Crashlytics
            // log.
            crashlytics.log(Objects.requireNonNull(e.getMessage()));
        } else {
            e.printStackTrace();
        }
    }

    public void logEvent(String name, Bundle bundle) {
        if (!isEnabled()) return;
        mFirebaseAnalytics.logEvent(name, bundle);
    }

    private boolean isEnabled() {
        return !Helper.getVersion().contains("dev");
    }

    public void sendException(Exception e) {
        if (!isEnabled()) return;
        FirebaseCrashlytics.getInstance().recordException(e);
    }

}
