package ru.mirilia.mds;

import android.content.DialogInterface;
import android.widget.Toast;

import ru.mirilia.mds.tools.AnalyticsHelper;

public final class DeleteAllClickListener implements DialogInterface.OnClickListener {
    public final PrefActivity.SettingsFragment owner;

    public DeleteAllClickListener(PrefActivity.SettingsFragment settingsFragment) {
        this.owner = settingsFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The event is tracked before deleting, so it is sent even if the deletion throws.
        AnalyticsHelper.getInstance().sendAction("Preferences", "Actions", "Delete all books");
        int res = Book.deleteAllDownloaded(false);
        // The number of deleted books fills the DeletedAll format argument.
        Toast.makeText(this.owner.requireActivity(), this.owner.getString(R.string.DeletedAll, res), Toast.LENGTH_LONG).show();
    }
}
