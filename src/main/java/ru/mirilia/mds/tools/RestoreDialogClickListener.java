package ru.mirilia.mds.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Kind 0 calls start() on a new g built from 2 and the owner. Any other kind only shows the
 * restore-cancelled toast.
 */
public final class RestoreDialogClickListener implements DialogInterface.OnClickListener {
    public final com.google.android.gms.ads.internal.client.o owner;
    public final int kind;

    public RestoreDialogClickListener(com.google.android.gms.ads.internal.client.o restoreManager, int kind) {
        this.kind = kind;
        this.owner = restoreManager;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                (new androidx.media3.decoder.g(2, this.owner)).start();
                break;
            default:
                // owner.c_3 must be a Context, or the cast throws. Duration 0 is
                // Toast.LENGTH_SHORT.
                Toast.makeText((Context) this.owner.c_3, "Восстановление отменено.", 0).show();
                break;
        }
    }
}
