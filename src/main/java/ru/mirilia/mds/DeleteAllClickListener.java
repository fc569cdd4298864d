package ru.mirilia.mds;

import android.content.DialogInterface;
import android.widget.Toast;

import ru.mirilia.mds.tools.Analytics;

public final class DeleteAllClickListener implements DialogInterface.OnClickListener {
    public final PrefActivity.SettingsFragment owner;

    public DeleteAllClickListener(PrefActivity.SettingsFragment settingsFragment) {
        this.owner = settingsFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The event is tracked before counting, so it is sent even if Book.count() throws.
        Analytics.events.trackEvent("Preferences", "Actions", "Delete all books");
        int res = Book.count();
        // The value from Book.count() fills the DeletedAll format argument. Duration 1 is the long
        // toast.
        Toast.makeText(this.owner.c(), this.owner.t(R.string.DeletedAll, res), 1).show();
    }
}
