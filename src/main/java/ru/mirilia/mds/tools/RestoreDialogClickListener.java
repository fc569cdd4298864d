/*
 * Dialog listener that acts on a BackupHelper according to the kind fixed at construction, so each
 * button gets its own instance.
 */
package ru.mirilia.mds.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Kind 0 starts the owner's restore thread. Any other kind only shows the
 * restore-cancelled toast.
 */
public final class RestoreDialogClickListener implements DialogInterface.OnClickListener {
    public final BackupHelper owner;
    public final int kind;

    public RestoreDialogClickListener(BackupHelper restoreManager, int kind) {
        this.kind = kind;
        this.owner = restoreManager;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                // Each click creates and starts a fresh ThRestore thread as an inner instance of
                // the owner.
                this.owner.new ThRestore().start();
                break;
            default:
                // Cancelling closes the owner's backup before the toast.
                this.owner.backup.close();
                Toast.makeText(this.owner.mContext, "Восстановление отменено.", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
