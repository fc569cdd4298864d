/*
 * Process-wide holder for the player's playing flag, built once by init(Application), which
 * registers a non-exported receiver whose updates isPlaying() returns; getInstance() returns null
 * until init has run.
 */
package ru.mirilia.mds.tools;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/**
 * Mirrors the player's state from "ru.mirilia.mds.playState" broadcasts; isPlaying stays false
 * until the first broadcast arrives.
 */
public class PlayState {
    private boolean isPlaying =false;
    public BroadcastReceiver receiverPlayState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A broadcast without a "state" extra sets the flag to false.
                isPlaying = intent.getBooleanExtra("state", false);
            } catch (Exception e) {
            }
        }
    };
    private final Application appContext;
    private static PlayState instance=null;

    public static void init(Application application){
        // Later calls are ignored, so the receiver is registered only once.
        if (instance==null)
            instance = new PlayState(application);
    }

    public static PlayState getInstance(){
        return instance;
    }

    /**
     * Unregistering waits for garbage collection, which cannot happen while the static instance
     * still refers to this object.
     */
    @Override
    protected void finalize()  {
            appContext.unregisterReceiver(receiverPlayState);
    }

    public PlayState(Application app) {
        appContext = app;
        ContextCompat.registerReceiver(appContext, receiverPlayState, new IntentFilter("ru.mirilia.mds.playState"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public boolean isPlaying(){
        return isPlaying;
    }

    @Override
    public String toString(){
        return isPlaying ?"is playing":"is not playing";

    }
}
