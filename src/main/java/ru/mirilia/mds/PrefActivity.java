/*
 * Hosts a preference fragment that wires click and change listeners to its settings and fills the
 * storage folder choice from the mounted volumes. Storage discovery rewrites the static
 * StorageHelper.list and StorageHelper.paths every time the fragment builds its preferences. For
 * the restore setting the fragment starts a document picker through the activity, so the picked
 * file comes back to PrefActivity.onActivityResult, which hands its Uri to BackupHelper.restore.
 */
package ru.mirilia.mds;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;


import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

import ru.mirilia.mds.tools.BackupHelper;
import ru.mirilia.mds.tools.Logger;
import ru.mirilia.mds.tools.StorageHelper;
import ru.mirilia.mds.tools.StorageHelper.StorageInfo;

public class PrefActivity extends AppCompatActivity {

    /**
     * One instance listens both for clicks and for value changes; listeners are attached in
     * onCreatePreferences.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
        @Override
        public final boolean onPreferenceClick(final Preference preference) {
            final String key = preference.getKey();
            // Delete-all needs a confirmation dialog; returning true marks the click as handled.
            if (key.equals("dltAllDwld")) {
                new AlertDialog.Builder(requireActivity())
                        .setMessage(getString(R.string.AreYouSure))
                        .setPositiveButton(getString(R.string.Yes), new DeleteAllClickListener(this))
                        .setNegativeButton(getString(R.string.No), new ThanksDialogClickListener(this))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                return true;
            }
            if (key.equals("backup")) {
                new BackupHelper(requireActivity()).backup();
            } else if (key.equals("restore")) {
                Intent pickIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
                pickIntent.setType("*/*");
                // Started on the activity, not the fragment, so the result is delivered to
                // PrefActivity.onActivityResult with the shared request code.
                requireActivity().startActivityForResult(pickIntent, ACTIVITY_RESTORE_PICK_FILE);
            } else if (key.equals("buyThanks")) {
                startActivity(new Intent(requireActivity(), ThanksActivity.class));
            } else if (key.equals("boosty")) {
                startActivity(new Intent(requireActivity(), BoostyActivity.class));
            } else if (key.equals("storagePath")) {
                // Warns that files in the old folder will be deleted to save space.
                Toast.makeText(requireActivity(), "Внимание: чтобы не засрять память, файлы в старой папке будут удалены", Toast.LENGTH_LONG).show();
            }
            // Returning false keeps the default click handling, so for storagePath the selection
            // dialog still opens after the warning.
            return false;
        }

        /**
         * A new value of the player's settings is logged; the setting keeps it.
         */
        @Override
        public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
            Logger.getInstance().log("MDS_PrefActivity", preference.getKey() + " = " + newValue);
            return true;
        }

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // pref_thanks is added first, so its items sit above the main settings.
            addPreferencesFromResource(R.xml.pref_thanks);
            addPreferencesFromResource(R.xml.pref);
            // findPreference returns null for a key absent from both XML files, and each of these
            // calls would then throw.
            findPreference("dltAllDwld").setOnPreferenceClickListener(this);
            findPreference("backup").setOnPreferenceClickListener(this);
            findPreference("restore").setOnPreferenceClickListener(this);
            findPreference("moveStep").setOnPreferenceChangeListener(this);
            findPreference("secsBeforeEnd").setOnPreferenceChangeListener(this);
            findPreference("plrSeekBack").setOnPreferenceChangeListener(this);
            findPreference("buyThanks").setOnPreferenceClickListener(this);
            findPreference("boosty").setOnPreferenceClickListener(this);
            ListPreference storagePath = findPreference("storagePath");
            storagePath.setOnPreferenceChangeListener(this);
            storagePath.setOnPreferenceClickListener(this);
            BufferedReader mountReader = null;
            ArrayList descriptions = new ArrayList(), values = new ArrayList();
            // defaultSdDir is the primary external storage path; isInternal is true when that
            // storage cannot be removed.
            String line, defaultSdDir = Environment.getExternalStorageDirectory().getPath();
            boolean isInternal = !Environment.isExternalStorageRemovable();
            // The list is rebuilt from scratch on every call, dropping volumes found earlier.
            StorageHelper.list = new ArrayList();
            String externalStorageState = Environment.getExternalStorageState();
            boolean externalStorageMounted = externalStorageState.equals(Environment.MEDIA_MOUNTED) || externalStorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
            boolean externalStorageReadOnly = externalStorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
            int volumeNumber;
            try {
                StorageHelper.paths = new HashSet();
                mountReader = new BufferedReader(new FileReader("/proc/mounts"));
                Log.d("MDS_StorageHelper", "/proc/mounts");
                // Numbering starts at 1 and advances for each secondary volume passed to
                // chkAndAddPath.
                volumeNumber = 1;
                while ((line = mountReader.readLine()) != null) {
                    Log.d("MDS_StorageHelper", line);
                    // A /proc/mounts line holds device, mount point, type and options separated by
                    // spaces; only lines mentioning vfat, /mnt or /storage/ are looked at.
                    if (line.contains("vfat") || line.contains("/mnt") || line.contains("/storage/")) {
                        StringTokenizer tokens = new StringTokenizer(line, " ");
                        String device = tokens.nextToken();
                        String mount_point = tokens.nextToken();
                        // A mount point already recorded in paths is not handled again.
                        if (StorageHelper.paths.contains(mount_point)) {
                            Log.v("MDS_StorageHelper", "paths.contains(mount_point). Skip");
                        } else {
                            String type = tokens.nextToken();
                            String flags = tokens.nextToken();
                            List<String> flagAr = Arrays.asList(flags.split(","));
                            // The options field is comma separated; "ro" in it marks the mount
                            // read-only.
                            boolean readonly = flagAr.contains("ro");
                            if (mount_point.equals(defaultSdDir)) {
                                Log.v("MDS_StorageHelper", "mount_point.equals(def_path). Added");
                                StorageHelper.paths.add(defaultSdDir);
                                // The primary storage always goes to the front of the list, with
                                // display number -1.
                                StorageHelper.list.add(0, new StorageInfo(defaultSdDir, isInternal, readonly, -1));
                            } else if (line.contains("/dev/block/vold") || line.contains("/storage/")) {
                                // Secure, asec, obb, device-mapper and tmpfs mounts are left out
                                // of the choice.
                                if (line.contains("/mnt/secure") || line.contains("/mnt/asec") || line.contains("/mnt/obb") || line.contains("/dev/mapper") || line.contains("tmpfs") || line.contains("/obb")) {
                                    Log.v("MDS_StorageHelper", "line has exception word. Skip.");
                                } else {

                                    StorageHelper.chkAndAddPath(new StorageInfo(mount_point, false, readonly, volumeNumber));
                                    // The counter advances after every call, whatever
                                    // chkAndAddPath does with the entry.
                                    volumeNumber++;
                                    Log.v("MDS_StorageHelper", "Line added");
                                }
                            } else {
                                Log.v("MDS_StorageHelper", "line doesn't contain /storage/ or /dev/block/vold. Skip.");
                            }
                        }
                    }
                }
                // If the primary storage never showed up in /proc/mounts but Environment reports
                // it mounted, it is still put first, with read-only taken from the storage state.
                if (!StorageHelper.paths.contains(defaultSdDir) && externalStorageMounted)
                    StorageHelper.list.add(0, new StorageInfo(defaultSdDir, isInternal, externalStorageReadOnly, -1));
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (mountReader != null)
                        mountReader.close();
                } catch (IOException ignored) {}
            }

            // The readable label below is only written to the log; both the list entry and its
            // value are the path.
            for (Object item : StorageHelper.list) {
                StorageInfo stor = (StorageInfo) item;
                volumeNumber = stor.display_number;
                line = stor.path;
                StringBuilder description = new StringBuilder();
                // Labels: internal storage gives "Internal SD card", volume 2 gives "SD card 2",
                // volume 1 or -1 gives "SD card", and a read-only volume adds " (Read only)".
                if (stor.internal)
                    description.append("Internal SD card");
                else if (volumeNumber > 1)
                    description.append("SD card " + volumeNumber);
                else
                    description.append("SD card");
                if (stor.readonly)
                    description.append(" (Read only)");
                Log.d("MDS_PrefActivity", description.toString() + " = " + line);
                descriptions.add(line);
                values.add(line);
            }
            storagePath.setEntries((CharSequence[]) descriptions.toArray(new CharSequence[0]));
            storagePath.setEntryValues((CharSequence[]) values.toArray(new CharSequence[0]));
        }
    }

    public static final int initialIndex = 0;
    /**
     * Same code for starting the picker in the fragment and matching its result here.
     */
    private static final int ACTIVITY_RESTORE_PICK_FILE = 2;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // BackupHelper.restore copies the chosen document to files/toRestore.srb, replacing any
        // earlier copy, opens it as SQLite and asks for confirmation before restoring.
        if (requestCode == ACTIVITY_RESTORE_PICK_FILE && resultCode == RESULT_OK) {
            // A successful pick with no Intent is ignored instead of failing on getData.
            if (data == null)
                return;
            Uri uri = data.getData();
            Logger.getInstance().log("MDS_PrefActivity", "Uri: " + uri.toString());
            new BackupHelper(this).restore(uri);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The settings list keeps clear of the system bars.
        findViewById(android.R.id.content).setOnApplyWindowInsetsListener((view, insets) -> {
            view.setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());
            return insets;
        });

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment(), null)
                    .commit();
        }


    }

}
