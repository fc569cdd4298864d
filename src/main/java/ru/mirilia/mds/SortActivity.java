/*
 * Lets the user choose the sort field and direction, starting from the stored "sort" and "sortAZ"
 * values. Choosing a field closes the screen, and the overridden finish writes both values and
 * logs a Sort event, so every path that calls finish saves the current choice.
 */
package ru.mirilia.mds;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RadioButton;

import ru.mirilia.mds.tools.FirebaseHelper;
import ru.mirilia.mds.tools.Helper;

public class SortActivity extends Activity implements View.OnClickListener {
    /**
     * Holds one of the stored keys "readedAt", "name", "author" or "bites".
     */
    public String sortOrder;
    public CheckBox sortAscendingBox;

    @Override
    public final void finish() {
        SharedPreferences.Editor ed = Helper.getPr().edit();
        ed.putString("sort", sortOrder);
        ed.putBoolean("sortAZ", sortAscendingBox.isChecked());
        // commit writes synchronously, so a screen reading the preferences after this one closes
        // sees the new values.
        ed.commit();
        Bundle bundle = new Bundle();
        bundle.putString("By", sortOrder);
        FirebaseHelper.getInstance().logEvent("Sort", bundle);
        super.finish();
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.rbRecordedAt) {
            sortOrder = "readedAt";
        } else if (id == R.id.rbName) {
            sortOrder = "name";
        } else if (id == R.id.rbAuthor) {
            sortOrder = "author";
        } else if (id == R.id.rbDuration) {
            sortOrder = "bites";
        } else {
            // Clicks from any other view leave the screen open and save nothing.
            return;
        }
        finish();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as window features cannot be requested after content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sort);
        RadioButton rbRecordedAt = findViewById(R.id.rbRecordedAt);
        RadioButton rbDuration = findViewById(R.id.rbDuration);
        RadioButton rbName = findViewById(R.id.rbName);
        RadioButton rbAuthor = findViewById(R.id.rbAuthor);

        sortAscendingBox = findViewById(R.id.cbAZ);

        rbRecordedAt.setOnClickListener(this);
        rbDuration.setOnClickListener(this);
        rbName.setOnClickListener(this);
        rbAuthor.setOnClickListener(this);

        // An unknown stored value checks no button but is kept and written back unchanged on
        // finish.
        sortOrder = Helper.getPr().getString("sort", "readedAt");
        if (sortOrder.equals("readedAt"))
            rbRecordedAt.setChecked(true);
        else if (sortOrder.equals("bites"))
            rbDuration.setChecked(true);
        else if (sortOrder.equals("name"))
            rbName.setChecked(true);
        else if (sortOrder.equals("author"))
            rbAuthor.setChecked(true);

        // Ascending order is the default when nothing is stored.
        sortAscendingBox.setChecked(Helper.getPr().getBoolean("sortAZ", true));
    }
}
