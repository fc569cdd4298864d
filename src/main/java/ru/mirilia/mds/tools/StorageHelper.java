/*
 * Finds storage locations by parsing /proc/mounts and keeps the chosen one in preferences under
 * PR_KEY. getStorageList rebuilds the static list and paths on each call. The default external
 * storage directory goes at index 0 with display number -1, and other qualifying mounts are
 * numbered in read order. chkAndAddPath adds such a mount only if its directory exists or can be
 * created. getStoragePath falls back to the external storage directory when nothing is saved.
 */
package ru.mirilia.mds.tools;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

public class StorageHelper {
    private static final String TAG = "MDS_StorageHelper";

    public static List<StorageInfo> list;
    public static HashSet<String> paths;

    public static final String PR_KEY="storagePath";

    public static class StorageInfo {
        public final String path;
        public final boolean internal;
        public final boolean readonly;
        /**
         * -1 for the default external storage path, 1, 2, … for other mounts in the order found.
         */
        public final int display_number;

        public StorageInfo(String path, boolean internal, boolean readonly, int display_number) {
            this.path = path;
            this.internal = internal;
            this.readonly = readonly;
            this.display_number = display_number;
        }

        /**
         * Internal wins over numbering, and the number shows only above 1: internal=false,
         * display_number=2, readonly=true gives "SD card 2 (Read only)", while display_number -1
         * or 1 gives plain "SD card".
         */
        public String getDisplayName() {
            StringBuilder res = new StringBuilder();
            if (internal) {
                res.append("Internal SD card");
            } else if (display_number > 1) {
                res.append("SD card " + display_number);
            } else {
                res.append("SD card");
            }
            if (readonly) {
                res.append(" (Read only)");
            }
            return res.toString();
        }
    }

    public static void setStoragePath(String path){
        Helper.getPr().edit().putString(PR_KEY,path).commit();
    }

    public static String getStoragePath(){
        return Helper.getPr().getString(PR_KEY,Environment.getExternalStorageDirectory().getPath());
    }

    /**
     * Each /proc/mounts line reads "device mount_point fs options …"; the tokens are taken in that
     * order and the options are split on commas to find "ro".
     */
    public static List<StorageInfo> getStorageList() {

        list = new ArrayList<>();
        String def_path = Environment.getExternalStorageDirectory().getPath();
        boolean def_path_internal = !Environment.isExternalStorageRemovable();
        String def_path_state = Environment.getExternalStorageState();
        boolean def_path_available = def_path_state.equals(Environment.MEDIA_MOUNTED)
                || def_path_state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
        boolean def_path_readonly = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);

        BufferedReader buf_reader = null;
        try {
            paths = new HashSet<>();
            buf_reader = new BufferedReader(new FileReader("/proc/mounts"));
            Log.d(TAG,"/proc/mounts");
            String line;
            int cur_display_number = 1;
            while ((line = buf_reader.readLine()) != null) {
                Log.d(TAG, line);
                // Only lines mentioning vfat, /mnt or /storage/ are parsed at all.
                if (line.contains("vfat") || line.contains("/mnt") || line.contains("/storage/")) {
                    StringTokenizer tokens = new StringTokenizer(line, " ");
                    tokens.nextToken(); //device
                    String mount_point = tokens.nextToken(); //mount point
                    // A mount point already taken keeps its first entry.
                    if (paths.contains(mount_point)){
                        Log.v(TAG,"paths.contains(mount_point). Skip");
                        continue;
                    }
                    tokens.nextToken(); //file system
                    List<String> flags = Arrays.asList(tokens.nextToken().split(",")); //flags
                    boolean readonly = flags.contains("ro");

                    // The default path goes to the front with display number -1, whatever else its
                    // mount line contains.
                    if (mount_point.equals(def_path)) {
                        Log.v(TAG,"mount_point.equals(def_path). Added");
                        paths.add(def_path);
                        list.add(0, new StorageInfo(def_path, def_path_internal, readonly, -1));
                    } else if (!line.contains("/dev/block/vold") && !line.contains("/storage/")) {
                        Log.v(TAG,"line doesn't contain /storage/ or /dev/block/vold. Skip.");
                    } else {
                        // Secure, asec and obb mounts, device-mapper and tmpfs lines are excluded.
                        if (!line.contains("/mnt/secure") &&
                                !line.contains("/mnt/asec") &&
                                !line.contains("/mnt/obb") &&
                                !line.contains("/dev/mapper") &&
                                !line.contains("tmpfs") &&
                                !line.contains("/obb")) {
                            // The number is taken before chkAndAddPath decides, so a rejected path
                            // leaves a gap: if the first candidate cannot be created, the next one
                            // becomes "SD card 2".
                            StorageInfo flash = new StorageInfo(mount_point,false,readonly,cur_display_number++);
                            chkAndAddPath(flash);
                            Log.v(TAG,"Line added");
                        } else {
                            Log.v(TAG,"line has exception word. Skip.");
                        }
                    }
                }
            }
            // If the default path never appeared in /proc/mounts but the storage state reports it
            // mounted, it is still listed first, with readonly taken from that state instead of
            // from mount flags.
            if (!paths.contains(def_path) && def_path_available) {
                list.add(0, new StorageInfo(def_path, def_path_internal, def_path_readonly, -1));
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (buf_reader != null) {
                try {
                    buf_reader.close();
                } catch (IOException ex) {}
            }
        }
        return list;
    }

    /**
     * Uses the static list and paths, so getStorageList must have created them first.
     */
    public static void chkAndAddPath(StorageInfo flash) {
        File testFile = new File(flash.path);
        if (!testFile.exists()){
            if (testFile.mkdirs()){
                list.add(flash);
                paths.add(flash.path);
            }
        } else {
            list.add(flash);
            paths.add(flash.path);
        }
    }

}
