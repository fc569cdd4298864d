/*
 * Whether or not the store page opens, the analytics event is sent and the dialog is closed
 * afterwards. The page is asked for by this package's name through a market: URI.
 */
package ru.mirilia.mds;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import ru.mirilia.mds.tools.AnalyticsHelper;

/**
 * "Rate" in the rate dialog: stores -1 so the dialog never comes back, then opens the store page.
 */
public final class RateClickListener implements DialogInterface.OnClickListener {
    private final SharedPreferences.Editor editor;
    private final Context context;

    public RateClickListener(SharedPreferences.Editor editor, Context context) {
        this.editor = editor;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Written before the launch, so a device with no store app still counts as answered.
        editor.putInt("MDS_appRater", -1).apply();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getApplicationInfo().packageName)));
        } catch (Exception e) {
            // Reached when no app handles the market: URI; the toast says the store seems
            // unavailable here.
            Toast.makeText(context, "Похоже Google Play тут не доступен...", Toast.LENGTH_LONG).show();
        }
        AnalyticsHelper.getInstance().sendAction("Application", "Rate", "rate");
        dialog.dismiss();
    }
}
