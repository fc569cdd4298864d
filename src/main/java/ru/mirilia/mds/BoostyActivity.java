/*
 * Shows a screen inviting the user to support the author on an external page, and opens that page
 * in a browser when its button is tapped. onCreate sizes the window to full width, wires the
 * single button and records an open event through both analytics helpers; onClick records a second
 * pair of events for the button.
 */
package ru.mirilia.mds;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import ru.mirilia.mds.tools.AnalyticsHelper;
import ru.mirilia.mds.tools.FirebaseHelper;

public class BoostyActivity  extends Activity implements View.OnClickListener {
    public AnalyticsHelper tracker;

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only the open button is handled; clicks from any other view do nothing.
        if (id == R.id.btnOpenBoosty) {
            tracker.sendAction("monetization", "boosty", "Open site");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://boosty.to/example-author"));
            startActivity(intent);

            // The bundle is empty, so the event carries no parameters.
            Bundle bundle = new Bundle();
            FirebaseHelper.getInstance().logEvent("Open Boosty site", bundle);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_boosty);
        tracker = AnalyticsHelper.getInstance();

        // The current window attributes are copied and only width and height are overridden, so
        // the screen spans the full width and is as tall as its content.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        findViewById(R.id.btnOpenBoosty).setOnClickListener(this);

        Bundle bundle = new Bundle();
        FirebaseHelper.getInstance().logEvent("Open Boosty Activity", bundle);
        tracker.sendAction("monetization", "boosty", "Open activity");
    }
}
