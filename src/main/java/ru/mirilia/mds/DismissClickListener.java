package ru.mirilia.mds;

import android.content.DialogInterface;

import ru.mirilia.mds.tools.AnalyticsHelper;

/**
 * Closes a dialog; kind 0 is "later" in the rate dialog, which is counted.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    private final int kind;

    public DismissClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only kind 0 is counted; any other kind just closes the dialog.
        if (kind == 0) AnalyticsHelper.getInstance().sendAction("Application", "Rate", "later");
        dialog.dismiss();
    }
}
