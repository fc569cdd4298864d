/*
 * Shows a one-time "what's new" dialog after an app update by comparing the current version code
 * with the one stored in preferences, then stores the current code.
 */
package ru.mirilia.mds.tools;

import android.app.Activity;
import android.app.AlertDialog;

public class ChangeLogNotifier {
    public static final String PR_KEY = "lastVersion";

    public static void check(Activity activity) {
        int versionCode = Helper.getVersionCode();
        // The default for a missing key is the current code itself, so the method returns early
        // both when no value is stored and when the stored code matches.
        if (Helper.getPr().getInt(PR_KEY, versionCode) == versionCode) return;


        String changes = "";
        // Only version 180 has release notes; for any other code no dialog is shown, but the new
        // code is still stored.
        if (versionCode == 180) {
            changes = "* Главное: улучшения в стабильности программы\n" +
                    "* В нотификации теперь можно не только на паузу поставить, но совсем убрать\n" +
                    "* Множество исправлений в окне Истории\n" +
                    "* Исправлено воспроизведение во внешнем плеере";
        }

        if (!changes.isEmpty()) {
            new AlertDialog.Builder(activity)
                    .setTitle("Новности обновления "+Helper.getVersion())
                    .setMessage(changes)
                    .setPositiveButton("Хорошо :)", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
        }
        // Stored after the dialog is shown, so the notes for a given version appear once.
        Helper.getPr().edit().putInt(PR_KEY, versionCode).apply();
    }
}
