/*
 * Routes four buttons to one click handler, which maps the tapped view's id to a product id and
 * hands that id to BillingManager with this activity.
 */
package ru.mirilia.mds;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import ru.mirilia.mds.tools.BillingManager;

/**
 * Offers the "thanks" products and the playlist; a tap starts the purchase through
 * BillingManager.
 */
public class ThanksActivity extends Activity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thanks);
        for (int id : new int[]{R.id.btnCoffee, R.id.btnPizza, R.id.btnLunch, R.id.btnPlaylist}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any id other than the first three becomes "playlist", and only btnPlaylist can reach
        // that branch here.
        String sku = id == R.id.btnCoffee ? "coffee" : id == R.id.btnPizza ? "pizza"
                : id == R.id.btnLunch ? "lunch" : "playlist";
        BillingManager.instance.buy(this, sku);
    }
}
