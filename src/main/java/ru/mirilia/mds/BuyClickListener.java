/*
 * Sends a billing analytics event labelled "add" for kind 0 and "remove" for any other value, then
 * starts ThanksActivity.
 */
package ru.mirilia.mds;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import ru.mirilia.mds.tools.AnalyticsHelper;

/**
 * "Buy" in the playlist dialog (kind 0 from adding, 1 from removing): opens the purchases screen.
 */
public final class BuyClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final int kind;

    public BuyClickListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AnalyticsHelper.getInstance().sendAction(AnalyticsHelper.CATEGORY_BILLING, "Playlist", kind == 0 ? "add" : "remove");
        // Started from the stored activity, because the dialog is not a Context.
        activity.startActivity(new Intent(activity, ThanksActivity.class));
    }
}
