/*
 * Decides once per process whether to show a rating prompt. Each launch below the threshold only
 * increments a counter kept in Helper's shared preferences under PR_KEY. Once FREE_EXECS launches
 * are counted and the device is online, check shows the dialog. The static checked flag makes
 * later calls in the same process return at once.
 */
package ru.mirilia.mds;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import ru.mirilia.mds.tools.AnalyticsHelper;
import ru.mirilia.mds.tools.Helper;
import ru.mirilia.mds.tools.Logger;

public class AppRater {

    private static final String TAG = "AppRater";
    private static final int FREE_EXECS = 50;
    private static final String PR_KEY = "MDS_appRater";
    static final Logger logger = Logger.getInstance();
    static boolean checked = false;

    public static void check(Context context) {
        if (checked) return;
        logger.log(TAG, "check()");
        checked = true;
        SharedPreferences pr = Helper.getPr();
        // A negative stored count stops the prompt from being shown at all.
        if (Helper.getPr().getInt(PR_KEY, 0) < 0) return;
        // A stored count of 49 is raised to 50 without a dialog; the next process that reaches
        // check with 50 stored shows the prompt.
        if (pr.getInt(PR_KEY, 0) < FREE_EXECS) incExecs(pr);
        else {
            // While offline the count stays as it is, so the prompt is tried again in a later
            // process.
            if (!Helper.isOnline()) return;
            showRateDialog(context);
        }
    }

    private static void showRateDialog(Context context) {
        logger.log(TAG, "showRateDialog()");
        // This editor is handed to the rate and no-thanks button listeners.
        final SharedPreferences.Editor pr = Helper.getPr().edit();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Вы можете поддержать нас на Google Play хорошей оценкой!\nСпасибо!")
                .setTitle("Поддержать MDS")
                .setIcon(context.getApplicationInfo().icon)
                .setCancelable(false)
                .setNegativeButton("Оценить", new RateClickListener(pr, context))
                .setNeutralButton("Позже", new DismissClickListener(0))
                .setPositiveButton("Нет, спасибо", new NoThanksClickListener(0, pr));

        AlertDialog alert = builder.create();
        alert.show();
    }

    private static void incExecs(SharedPreferences pr) {
        SharedPreferences.Editor editor = pr.edit();
        editor.putInt(PR_KEY, pr.getInt(PR_KEY, 0) + 1);
        editor.apply();
    }
}
