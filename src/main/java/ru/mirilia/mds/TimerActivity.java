/*
 * Works on the shared SleepTimer. The screen registers itself as a listener, shows the current
 * minutes at once and updates on each change. Start saves and sets the typed minutes, and Cancel
 * stops the timer. The cancelled flag keeps a stop from pausing playback.
 */
package ru.mirilia.mds;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import ru.mirilia.mds.tools.Helper;
import ru.mirilia.mds.tools.PlayHelper;
import ru.mirilia.mds.tools.SleepTimer;

/**
 * Sleep timer: set the minutes, watch them count down, cancel. At 0 the playback pauses.
 */
public class TimerActivity extends Activity implements SleepTimer.OnMinuteChange {
    private TextView tvMins;
    private PlayHelper playHelper;
    /**
     * Set by Cancel and cleared by Start; it is checked when the count reports 0.
     */
    private boolean cancelled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);
        playHelper = new PlayHelper(this);
        tvMins = findViewById(R.id.tvMins);
        EditText etMins = findViewById(R.id.etMins);
        // the last value set is offered again
        etMins.setText(String.valueOf(Helper.getPr().getInt("timerMins", 30)));
        SleepTimer timer = SleepTimer.getInstance();
        timer.addListener(this);
        tvMins.setText(getString(R.string.timerLeft, timer.getMins()));
        findViewById(R.id.btnTimerStart).setOnClickListener(v -> {
            // The "0" prefix turns an empty field into 0 and leaves numbers unchanged: "15" is
            // read as "015", which is 15.
            int mins = Integer.parseInt("0" + etMins.getText().toString().trim());
            Helper.getPr().edit().putInt("timerMins", mins).apply();
            // Cleared before setMins so that a new run can pause playback again.
            cancelled = false;
            timer.setMins(mins);
        });
        findViewById(R.id.btnTimerCancel).setOnClickListener(v -> {
            cancelled = true;
            timer.stop();
        });
    }

    @Override
    public void alarmOnMinuteChange(int mins) {
        tvMins.setText(getString(R.string.timerLeft, mins));
        // the count reached 0 by itself: the player pauses
        if (mins == 0 && !cancelled && playHelper != null) playHelper.fade();
    }
}
