/*
 * Shows the IKnew toast on the settings fragment's activity; requireActivity throws if the
 * fragment is no longer attached.
 */
package ru.mirilia.mds;

import android.content.DialogInterface;
import android.widget.Toast;

public final class ThanksDialogClickListener implements DialogInterface.OnClickListener {
    public final PrefActivity.SettingsFragment owner;

    public ThanksDialogClickListener(PrefActivity.SettingsFragment settingsFragment) {
        this.owner = settingsFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Shows the IKnew toast whichever button was pressed.
        Toast.makeText(this.owner.requireActivity(), R.string.IKnew, Toast.LENGTH_LONG).show();
    }
}
