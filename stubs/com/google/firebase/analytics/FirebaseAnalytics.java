/*
 * Stand-in for Firebase Analytics, which no registry here serves: events and properties go to the
 * Android log; the app instance id is a random one made once per process.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;
    /**
     * This id is new in each process, unlike Firebase, which keeps it across launches.
     */
    private final String appInstanceId = UUID.randomUUID().toString();

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
    }

    public static class Event {
        public static final String VIEW_ITEM = "view_item";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.d(TAG, name + " " + params);
    }

    public void setUserProperty(String name, String value) {
        Log.d(TAG, name + " = " + value);
    }

    public void setUserId(String id) {
        Log.d(TAG, "user " + id);
    }

    public Task<String> getAppInstanceId() {
        return new Task<>(appInstanceId);
    }
}
