/*
 * Counts down whole minutes on a Handler for a single listener: setMins starts, restarts or
 * cancels the count, and minutePassed fires every 60 000 ms, decrements mins and reports it. The
 * no-argument Handler binds to the looper of the thread that first loads this class.
 */
package ru.mirilia.mds.tools;

import android.os.Bundle;
import android.os.Handler;

/**
 * таймер
 */

public class SleepTimer {
    private static final int MINUTE = 60000;

    public interface OnMinuteChange{
        void alarmOnMinuteChange(int mins);
    }

    private static final SleepTimer ourInstance = new SleepTimer();
    private final boolean isSet = false;
    private final Handler handler;
    private int mins = 0;
    private OnMinuteChange listener = null;
    /**
     * Example: setMins(2) reports 2 at once, 1 after a minute and 0 after two, then schedules
     * nothing more.
     */
    Runnable minutePassed = new Runnable() {
        @Override
        public void run() {
            --mins;
            post(mins);
            if (mins>0){
                handler.postDelayed(minutePassed,MINUTE);
            }
        }
    };

    public static SleepTimer getInstance() {
        return ourInstance;
    }

    private SleepTimer() {
        handler = new Handler();
    }

    /**
     * Keeps one listener; a later call replaces the earlier one.
     */
    public void addListener(OnMinuteChange l){
        listener = l;
    }

    public void setMins(int newMins){
        mins = newMins;
        if (mins==0){
            handler.removeCallbacksAndMessages(null);
            post(0);
        } else {
            post(mins);
            // Pending ticks are dropped before scheduling, so a new value restarts the minute from
            // now.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(minutePassed, MINUTE);
            Bundle bundle = new Bundle();
            bundle.putInt("Minutes",newMins);
            FirebaseHelper.getInstance().logEvent("Timer",bundle);
        }
    }

    public void stop(){
        setMins(0);
    }

    public int getMins() {
        return mins;
    }

    private void post(int mins){
        if (listener !=null)
            listener.alarmOnMinuteChange(mins);
    }

}
