/*
 * Shows a one-time startup notice after an update and records in the hint_startup preference the
 * version code the check last ran for. The constructor runs check and then stores the current
 * version code. A notice can therefore appear only on the first launch that meets its condition.
 * The 1.4.0 notice also removes downloaded files whose names are only digits.
 */
package ru.mirilia.mds.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;

public class HintsHelper {

    private static final int VERSION_1_4_0a = 49;
    private static final int VERSION_1_4_0 = 50;
    private final Activity activity;

    public HintsHelper(Activity activity) {
        this.activity = activity;
        check();
        saveVersion(Helper.getVersionCode());

    }

    private void check() {
        int currVersion = Helper.getVersionCode();
        int prevHintShownFor = Helper.getPr().getInt("hint_startup", -1);
        // Fires only when the stored value is below 49 and the current code is exactly 50. A fresh
        // install at 50 (stored -1) sees it, while an update from 48 straight to 51 does not.
        if (prevHintShownFor < VERSION_1_4_0a && currVersion == VERSION_1_4_0) {
            //WE HAVE SOMETHING TO SAY!
            makeDialog("Обновление 1.4.0", VERSION_1_4_0a, "" +
                    "Внезапно: по просьбе listener42 теперь мы именуем загруженные на устройство книги не по id, а по нормальному имени.\n" +
                    "Поэтому, чтобы не засорять память устройства, мы удалим старые загруженные файлы.\n" +
                    "Осмотритесь - тут много нового  ;)");

            deleteOldBookNames();
        }
    }

    private void makeDialog(String title, int version, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setPositiveButton("OK", null);
        builder.show();
        // Stores the hint's version, but the constructor overwrites it with the current code right
        // after check returns.
        saveVersion(version);
    }

    protected void saveVersion(int versionCode) {
        SharedPreferences.Editor ed = Helper.getPr().edit();
        ed.putInt("hint_startup", versionCode);
        ed.commit();
    }

    private void deleteOldBookNames() {
        String homeDir = Helper.getHomeDir();
        File hd = new File(homeDir);
        if (hd.exists()) {
            // listFiles returns null if the directory can't be read; then nothing is deleted.
            File[] files = hd.listFiles();
            if (files == null) return;
            for (File file : files) {
                String name = file.getName();

                // Matches names like "1334.mp3" and, below, partial downloads like
                // "1334.mp3.dwld"; named files such as "Book.mp3" are kept.
                if (name.matches("\\d+\\.mp3")) {
                    try {
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("MDS_HintsHelper", e.toString());
                    }
                } else if (name.matches("\\d+\\.mp3\\.dwld")) {
                    boolean r = file.delete();
                    if (!r) {
                        Log.w("MDS_HintsHelper", file.getName() + "was not deleted!");
                    }
                }
            }
        }
    }


}
