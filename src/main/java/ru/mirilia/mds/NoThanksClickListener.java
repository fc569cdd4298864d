/*
 * Marks the rate prompt as refused by storing -2 under MDS_appRater, sends the analytics event and
 * closes the dialog.
 */
package ru.mirilia.mds;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import ru.mirilia.mds.tools.AnalyticsHelper;

/**
 * "No, thanks" in the rate dialog: stores -2 so the dialog never comes back.
 */
public final class NoThanksClickListener implements DialogInterface.OnClickListener {
    private final int kind;
    private final SharedPreferences.Editor editor;

    public NoThanksClickListener(int kind, SharedPreferences.Editor editor) {
        this.kind = kind;
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // apply writes in the background; -2 keeps a refusal apart from the -1 that
        // RateClickListener stores.
        editor.putInt("MDS_appRater", -2).apply();
        AnalyticsHelper.getInstance().sendAction("Application", "Rate", "Dont");
        dialog.dismiss();
    }
}
