/*
 * Shows the app version, formatted into the version string resource, and a button that opens
 * SendBugActivity.
 */
package ru.mirilia.mds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import ru.mirilia.mds.tools.Helper;

/**
 * The version, and the way to the bug report.
 */
public class AboutActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or both lookups below return null.
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.tvVersion)).setText(getString(R.string.version, Helper.getVersion()));
        findViewById(R.id.btnSendBug).setOnClickListener(v -> startActivity(new Intent(this, SendBugActivity.class)));
    }
}
