/*
 * Shows the activity_help layout and nothing else; there is no state and no listener.
 */
package ru.mirilia.mds;

import android.app.Activity;
import android.os.Bundle;

/**
 * The help text.
 */
public class HelpActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
