/*
 * Android Application subclass that sets up the app's shared helpers and database at startup
 * inside a performance trace, and also offers a connectivity check and a readable version string.
 * onCreate initialises Helper, FirebaseHelper and AnalyticsHelper before the rest, and it keeps
 * the AnalyticsHelper instance that getVersion later uses to report errors. onTerminate cancels
 * the app's notification.
 */
package ru.mirilia.mds;

import android.app.Application;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.HashMap;

import ru.mirilia.mds.tools.AnalyticsHelper;
import ru.mirilia.mds.tools.BillingManager;
import ru.mirilia.mds.tools.FirebaseHelper;
import ru.mirilia.mds.tools.Helper;
import ru.mirilia.mds.tools.Logger;
import ru.mirilia.mds.tools.NotificationHelper;
import ru.mirilia.mds.tools.PlayListHelper;
import ru.mirilia.mds.tools.PlayState;

public class Analytics extends Application {
    private final String TAG = "MDS_Application";
    AnalyticsHelper analyticsHelper;

    @Override
    public void onCreate() {
        // The trace is stopped only after every initialisation step, so it covers the whole
        // startup.
        Trace applicationTrace = FirebasePerformance.startTrace("Application onCreate()");
        super.onCreate();
        Helper.init(this);
        FirebaseHelper.getInstance().init(this);
        AnalyticsHelper.init(this);
        // getInstance is called only after AnalyticsHelper.init has run.
        analyticsHelper = AnalyticsHelper.getInstance();
        // Opening the writable database runs DBHelper's create or upgrade steps before Book gets
        // the handle.
        Book.db = new DBHelper(this).getWritableDatabase();
        Book.appContext = this;

        HashMap<String,Integer> themes = new HashMap<>();
        themes.put("dark", R.style.AppTheme);
        themes.put("light", R.style.AppThemeLight);

        PlayState.init(this);
        PlayListHelper.init();
        BillingManager.instance = new BillingManager(this);
        applicationTrace.stop();
    }


    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // With no active network the result is null and thus false; a network that is still
        // connecting already counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public String getVersion() {
        try {
            String ver = getPackageManager().
                    getPackageInfo(getPackageName(), 0).versionName;
            // Names containing "dev" get the version code appended, so "2.0-dev" with code 7
            // becomes "2.0-dev-7".
            if (ver.contains("dev"))
                ver = String.format("%s-%d", ver,
                        getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
            return ver;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            analyticsHelper.sendException(e);
        }
        // Reached only when the package lookup fails, after the error has been sent to analytics.
        return "Unknown";
    }

    @Override
    public void onTerminate() {
        Logger.getInstance().log("Analytics onTerminate()");
        Log.i(TAG, "onTerminate()");
        super.onTerminate();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                .cancel(NotificationHelper.NOTIFICATION_ID);
    }
}
