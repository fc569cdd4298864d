/*
 * Reads the last sticky battery-changed broadcast and reports charge level and charging state as
 * JSON, with every field set to unknown when no broadcast is available.
 */
package ru.cydatia.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.json.JSONException;
import org.json.JSONObject;

public final class BatteryInfoCollector extends InfoCollector {
    public BatteryInfoCollector(Context context) {
        super(context);

    }

    @Override
    public final JSONObject collectBatteryInfo() throws JSONException {
        // Passing a null receiver only returns the current sticky intent and registers nothing, so
        // there is nothing to unregister.
        Intent registerReceiver = this.context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        double level = 0.0d;
        boolean isAvailable;
        boolean isCharging = false;
        boolean usbCharge = false;
        boolean acCharge = false;
        if (registerReceiver != null) {
            // Level is a fraction: level 57 with scale 100 gives 0.57.
            level = ((double) registerReceiver.getIntExtra("level", -1)) / ((double) registerReceiver.getIntExtra("scale", -1));
            int intExtra = registerReceiver.getIntExtra("status", -1);
            // Status 2 or 5 counts as charging. Plugged 2 sets usbCharge and plugged 1 sets
            // acCharge; any other value leaves both false.
            isCharging = intExtra == 2 || intExtra == 5;
            int intExtra2 = registerReceiver.getIntExtra("plugged", -1);
            usbCharge = intExtra2 == 2;
            acCharge = intExtra2 == 1;
            isAvailable = true;
        } else {
            isAvailable = false;
        }
        JSONObject batteryJson = new JSONObject();
        batteryJson.put("level", isAvailable ? level : "unknown");
        batteryJson.put("isCharging", isAvailable ? isCharging : "unknown");
        batteryJson.put("usbCharge", isAvailable ? usbCharge : "unknown");
        batteryJson.put("acCharge", isAvailable ? acCharge : "unknown");
        return batteryJson;
    }
}
