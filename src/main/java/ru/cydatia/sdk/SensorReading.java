/*
 * Immutable snapshot of a three-axis sensor event, stamped with wall-clock time at construction.
 * It can be serialized to JSON and compared with another reading to decide whether the sensor has
 * moved.
 */
package ru.cydatia.sdk;

import android.hardware.SensorEvent;

import org.json.JSONException;
import org.json.JSONObject;

public final class SensorReading {
    public final float x;
    public final float y;
    public final float z;
    public final long t;

    public SensorReading(SensorEvent sensorEvent) {
        this.t = System.currentTimeMillis();
        // Assumes values holds at least three entries.
        this.x = sensorEvent.values[0];
        this.y = sensorEvent.values[1];
        this.z = sensorEvent.values[2];
    }

    public final JSONObject toJson() throws JSONException {
        return new JSONObject().put("t", this.t).put("x", Utils.round(this.x)).put("y", Utils.round(this.y)).put("z", Utils.round(this.z));
    }

    public final boolean isStableRelativeTo(SensorReading sensorReading) {
        // SENSORS_INTERVAL is read as seconds and converted to milliseconds, and readings closer
        // together than that always count as stable.
        long interval = Long.parseLong(ConfigStore.get(ConfigurationKey.SENSORS_INTERVAL)) * 1000;
        if (Math.abs(this.t - sensorReading.t) >= interval) {
            float accuracyThreshold = Float.parseFloat(ConfigStore.get(ConfigurationKey.SENSORS_ACCURACY_THRESHOLD));
            // A reading is unstable only if all three axes differ by at least the threshold. With
            // interval 2 and threshold 0.5, readings 3000 ms apart that differ by 0.6, 0.7 and 0.8
            // return false, but a z difference of 0.1 returns true.
            if (!(Math.abs(this.x - sensorReading.x) < accuracyThreshold) && !(Math.abs(this.y - sensorReading.y) < accuracyThreshold) && !(Math.abs(this.z - sensorReading.z) < accuracyThreshold)) {
                return false;
            }
        }
        return true;
    }
}
