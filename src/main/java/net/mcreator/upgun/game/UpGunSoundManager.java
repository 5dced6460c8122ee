/*
 * Holds one process-wide flag for custom sounds; volatile makes a write from one thread visible to
 * readers on other threads.
 */
package net.mcreator.upgun.game;

public final class UpGunSoundManager {
    private static volatile boolean customSoundsEnabled;

    private UpGunSoundManager() {
    }

    public static boolean customSoundsEnabled() {
        return customSoundsEnabled;
    }

    public static void setCustomSoundsEnabled(boolean enabled) {
        customSoundsEnabled = enabled;
    }
}
