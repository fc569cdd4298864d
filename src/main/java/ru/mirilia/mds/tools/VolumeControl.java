/*
 * Keeps one shared volume value, loads it from preferences on first read, passes each change to
 * the registered Player, and writes it back only when saveVolume is called.
 */
package ru.mirilia.mds.tools;

import ru.mirilia.mds.Player;

public class VolumeControl {
    private static final String PR_VOLUME = "volume";

    private static VolumeControl instance; // singltone
    private Player listener = null; // where will the volume be set

    private float volume = -1F; // -1 means not loaded from preferences yet


    public static VolumeControl getInstance() {
        if (instance == null) instance = new VolumeControl();
        return instance;
    }

    public void setListener(Player player) {
        this.listener = player;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (listener != null) listener.setVolume(volume);
    }

    public void saveVolume() {
        // Skips writing while the value is still the unloaded marker, so -1 is never stored.
        if (volume != -1) Helper.getPr().edit().putFloat(PR_VOLUME, volume).apply();
    }

    public float getVolume() {
        // Falls back to 1 when no value was saved.
        if (volume == -1) volume = Helper.getPr().getFloat(PR_VOLUME, 1F);

        return volume;
    }

}
