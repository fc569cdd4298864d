/*
 * Holds the Application context and its default SharedPreferences in static fields set by init,
 * and exposes them through static methods. These cover connectivity and version checks, toasts,
 * the storage permission request and the app's home directory. They also cover a broadcast to
 * rebuild the list and typed getters and setters for stored flags and positions. The other helpers
 * call it for the context, preferences and version, so init must run before any of them. Some
 * accessors go through getPr, which can fetch the preferences late, while others read pr directly
 * and need init to have set it.
 */
package ru.mirilia.mds.tools;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.File;

import ru.mirilia.mds.R;

public class Helper {
    /**
     * Passed to requestPermissions and handed back with the result to the activity's permission
     * callback.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    static private Application mContext;
    static private SharedPreferences pr;
    private static final String TAG = "MDS_Helper";

    public static void init(Application context) {
        mContext = context;
        pr = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The default preferences, cached by init; the getters and setters below that use pr directly
     * need init to have run.
     */
    public static SharedPreferences getPr() {
        if (pr == null)
            pr = PreferenceManager.getDefaultSharedPreferences(mContext);
        return pr;
    }

    public static Context getAppContext() {
        return mContext;
    }

    /**
     * Counts a network that is still connecting as online, and a null active network as offline.
     */
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public static void toast(final String text, final int duration) {
        // toasts must be shown from the main thread
        final Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, text, duration).show();
            }
        });
    }

    /**
     * Asks for both storage permissions when write is not granted. The answer arrives later
     * through the activity, so access is not yet granted when this returns.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Returns the version name, with the version code appended to names containing "dev":
     * "1.4.0dev" with code 50 becomes "1.4.0dev-50". If the package can't be found it returns
     * "Unknown", which has no "dev", so FirebaseHelper and isDev treat that case as a release
     * build.
     */
    public static String getVersion() {
        PackageInfo pinfo;
        try {
            pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            String versionName = pinfo.versionName;
            if(versionName.contains("dev")) {
                int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
                versionName = String.format("%s-%d", versionName, versionCode);
            }

        return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "Unknown";
        }

    }

    public static boolean isDev() {
        return getVersion().contains("dev");
    }

    /**
     * True when either the thanks flag or the egg flag is stored, so setting egg alone also counts
     * as thanked.
     */
    public static boolean isThanks() {
        return getPr().getBoolean("thanks", false) || isEgg();
    }

    public static void setEgg(boolean value) {
        getPr().edit().putBoolean("egg", value).apply();
    }

    public static boolean isEgg() {
        return getPr().getBoolean("egg", false);
    }

    public static void setThanks(boolean value) {
        getPr().edit().putBoolean("thanks", value).apply();
    }

    /**
     * Joins the storagePath preference (the external storage root by default) with
     * Android/data/<package>/files/ and creates the directory if it is absent. It returns the path
     * with a trailing slash even when mkdirs fails; the failure is only logged. Reads pr directly,
     * so init must have run.
     */
    public static String getHomeDir() {
        String path = pr.getString("storagePath", Environment.getExternalStorageDirectory().getPath()) + "/Android/data/" + getPackageName() + "/files/";
        File homeDir = new File(path);
        Log.d(TAG, "Home dir is " + homeDir.getAbsolutePath());
        if (!homeDir.exists()) {
            if (Build.VERSION.SDK_INT >= 19) {
                File[] cacheDirs = mContext.getExternalCacheDirs();
            }
            if (homeDir.mkdirs()) Log.d(TAG, "Home dir was created");
            else Log.w(TAG, "Could not create Home dir!");
        }
        return homeDir.getAbsolutePath() + "/";
    }

    public static String getPackageName() {
        return mContext.getApplicationInfo().packageName;
    }

    public static boolean isPromo() {
        return getPr().getBoolean("promo", false);
    }


    /**
     * The dialog needs an activity's context; the application context can't show windows.
     */
    public static void showDirError(Context context, String s) {
        try {
            new AlertDialog.Builder(context)
                    .setTitle("Нет директории")
                    .setMessage("Не могу создать директорию " + s + "для сохранения файлов. Попробуйтесоздать сами или выберите в настройках другую директорию для сохранения.")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } catch (Exception ignored) {
        }
    }

    public static boolean getPauseOnHead() {
        return pr.getBoolean("pauseOnHead", true);
    }

    public static boolean getCloseAfter() {
        return pr.getBoolean("closeAfter", true);
    }

    public static void setCloseAfter(boolean b) {
        // Uses commit, which writes synchronously, unlike the apply used by the other setters.
        pr.edit().putBoolean("closeAfter", b).commit();
    }

    public static void setLvPos(int pos) {
        pr.edit().putInt("lvPos",pos).apply();
    }

    public static int getLvPos() {
        return pr.getInt("lvPos",0);
    }

    public static boolean getForceSave() {
        return pr.getBoolean("forceSave", false);
    }

    public static void rebuildListView() {
        mContext.sendBroadcast(new Intent("ru.mirilia.mds.rebuild"));
    }

    /**
     * Returns the same theme for any name passed.
     */
    public static int getStyle(String themeName) {
        return R.style.AppTheme;
    }

    public static boolean isEmbeddedPlrOnline() {
        return getPr().getBoolean("embeddedPlrOnline", true);
    }

    public static boolean isEmbeddedPlrSD() {
        return getPr().getBoolean("embeddedPlrSD", true);
    }

    public static int getLastBookId() {
        return pr.getInt("lastBookId", 1334);// fallback id when none is stored
    }

    /**
     * Returns -1 when the package can't be found, after reporting it through FirebaseHelper;
     * HintsHelper compares this value against fixed codes.
     */
    public static int getVersionCode() {
        try{
             return mContext.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        }catch (PackageManager.NameNotFoundException e){
            FirebaseHelper.getInstance().logException(e);
            e.printStackTrace();
            return -1;
        }
    }

}
