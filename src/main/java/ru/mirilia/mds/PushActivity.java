package ru.mirilia.mds;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows a push message: the "title" and "alert" that Drawer hands over from the launch intent.
 */
public class PushActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);
        // The same "title" extra names the window and fills tvTitle. A missing extra gives null.
        setTitle(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tvAlert)).setText(getIntent().getStringExtra("alert"));
    }
}
