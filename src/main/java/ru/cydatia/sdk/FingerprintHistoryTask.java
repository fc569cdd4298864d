/*
 * Callable that turns the fingerprint history stored in SdkCore's shared preferences into JSON.
 * Each stored entry is parsed as a JSON object under fp_history, and the last fingerprint time is
 * added under last_fp_t.
 */
package ru.cydatia.sdk;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FingerprintHistoryTask implements Callable<JSONObject> {
    public FingerprintHistoryTask() {
    }

    @Override
    public final JSONObject call() throws JSONException {
        SdkCore core = SdkCore.INSTANCE;
        PreferencesHolder prefsHolder = core.preferences;
        JSONObject json = new JSONObject();

        // A missing key yields an empty set and so an empty array. Iteration order follows the set
        // and is not guaranteed.
        Set<String> fpHistory = ((SharedPreferences) prefsHolder.sharedPreferences).getStringSet("fp_history", new HashSet<String>());
        ArrayList<String> fpHistoryList = new ArrayList<String>(fpHistory);

        JSONArray jsonArray = new JSONArray();
        for (String str : fpHistoryList) {
            try {
                // Entries that are not valid JSON objects are skipped silently.
                jsonArray.put(new JSONObject(str));
            } catch (JSONException e) {
            }
        }
        json.put("fp_history", jsonArray);
        // -1 is returned when no fingerprint time has been stored.
        json.put("last_fp_t", ((SharedPreferences) prefsHolder.sharedPreferences).getLong("last_fp_t", -1));

        return json;
    }
}
