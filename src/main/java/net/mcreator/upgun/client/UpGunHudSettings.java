/*
 * Keeps HUD offsets and a scale for three panels in static mutable Panel objects and persists them
 * to config/upgun_hud.properties under the game directory. Each accessor calls load first, and
 * load reads the file at most once per session; save writes all three panels and also marks the
 * settings loaded, so a later load never overwrites values changed in memory. move and scaleBy
 * only change memory, so callers must call save to keep them, while reset and resetAll save at
 * once. Keys are the panel prefix plus .x, .y or .scale, such as health.scale.
 */
package net.mcreator.upgun.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import net.minecraft.client.Minecraft;

public final class UpGunHudSettings {
    private static final String FILE_NAME = "upgun_hud.properties";
    /**
     * Set before the file is read, so a missing or unreadable file is not retried on every access.
     */
    private static boolean loaded;

    private static final Panel HEALTH = new Panel("health", 0, 0, 1.0F);
    private static final Panel ABILITIES = new Panel("abilities", 0, 0, 1.0F);
    private static final Panel CONTROLS = new Panel("controls", 0, 0, 1.0F);

    private UpGunHudSettings() {
    }

    public static Panel health() {
        load();
        return HEALTH;
    }

    public static Panel abilities() {
        load();
        return ABILITIES;
    }

    public static Panel controls() {
        load();
        return CONTROLS;
    }

    public static Panel panel(PanelType type) {
        return switch (type) {
            case HEALTH -> health();
            case ABILITIES -> abilities();
            case CONTROLS -> controls();
        };
    }

    /**
     * Goes through panel(), so the file is loaded first and the other two panels keep their stored
     * values in the write.
     */
    public static void reset(PanelType type) {
        panel(type).reset();
        save();
    }

    /**
     * Resets the fields without loading first; the save that follows sets loaded, so the old file
     * is never read afterwards.
     */
    public static void resetAll() {
        HEALTH.reset();
        ABILITIES.reset();
        CONTROLS.reset();
        save();
    }

    public static void load() {
        if (loaded)
            return;
        loaded = true;
        Path path = path();
        // With no file, the constructor defaults (offset 0, 0 and scale 1) stay.
        if (!Files.isRegularFile(path))
            return;

        Properties properties = new Properties();
        try (InputStream input = Files.newInputStream(path)) {
            properties.load(input);
            HEALTH.load(properties);
            ABILITIES.load(properties);
            CONTROLS.load(properties);
        } catch (IOException ignored) {
            // An unreadable settings file leaves the defaults in place.
        }
    }

    public static void save() {
        loaded = true;
        Properties properties = new Properties();
        HEALTH.save(properties);
        ABILITIES.save(properties);
        CONTROLS.save(properties);
        Path path = path();
        try {
            // The config folder may not exist yet in a fresh game directory.
            Files.createDirectories(path.getParent());
            try (OutputStream output = Files.newOutputStream(path)) {
                properties.store(output, "Up Gun HUD local settings");
            }
        } catch (IOException ignored) {
            // The session still keeps the new values in memory when the disk is unavailable.
        }
    }

    private static Path path() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.gameDirectory.toPath().resolve("config").resolve(FILE_NAME);
    }

    public enum PanelType {
        HEALTH,
        ABILITIES,
        CONTROLS;

        public String label(boolean french) {
            return switch (this) {
                case HEALTH -> french ? "Vie" : "Health";
                case ABILITIES -> french ? "Competences" : "Skills";
                case CONTROLS -> french ? "Controles" : "Controls";
            };
        }

        public PanelType next() {
            PanelType[] values = values();
            // Wraps around: CONTROLS.next() is HEALTH.
            return values[(ordinal() + 1) % values.length];
        }

        public PanelType previous() {
            PanelType[] values = values();
            // Adding the length before subtracting keeps the index non-negative: HEALTH gives (0 +
            // 3 - 1) % 3 = 2, which is CONTROLS.
            return values[(ordinal() + values.length - 1) % values.length];
        }
    }

    public static final class Panel {
        private final String prefix;
        private int x;
        private int y;
        private float scale;

        private Panel(String prefix, int x, int y, float scale) {
            this.prefix = prefix;
            this.x = x;
            this.y = y;
            this.scale = scale;
        }

        public int x() {
            return x;
        }

        public int y() {
            return y;
        }

        public float scale() {
            return scale;
        }

        /**
         * Offsets are unbounded, and this call does not save them.
         */
        public void move(int dx, int dy) {
            this.x += dx;
            this.y += dy;
        }

        public void scaleBy(float delta) {
            // Clamped to 0.55 to 1.85; e.g. 1.8 plus 0.1 gives 1.85.
            this.scale = Math.max(0.55F, Math.min(1.85F, this.scale + delta));
        }

        public String scaleLabel() {
            // Locale.ROOT keeps a dot as the separator, so 1.25 shows as "1.25x" in every locale.
            return String.format(Locale.ROOT, "%.2fx", this.scale);
        }

        private void reset() {
            this.x = 0;
            this.y = 0;
            this.scale = 1.0F;
        }

        private void load(Properties properties) {
            this.x = integer(properties, this.prefix + ".x", this.x);
            this.y = integer(properties, this.prefix + ".y", this.y);
            this.scale = decimal(properties, this.prefix + ".scale", this.scale);
            // Values from the file get the same clamp, so a hand-edited 3.0 loads as 1.85.
            this.scale = Math.max(0.55F, Math.min(1.85F, this.scale));
        }

        private void save(Properties properties) {
            properties.setProperty(this.prefix + ".x", Integer.toString(this.x));
            properties.setProperty(this.prefix + ".y", Integer.toString(this.y));
            properties.setProperty(this.prefix + ".scale", Float.toString(this.scale));
        }

        private static int integer(Properties properties, String key, int fallback) {
            try {
                // A missing key parses the fallback's own text, and a malformed value also returns
                // the fallback.
                return Integer.parseInt(properties.getProperty(key, Integer.toString(fallback)));
            } catch (NumberFormatException ignored) {
                return fallback;
            }
        }

        private static float decimal(Properties properties, String key, float fallback) {
            try {
                return Float.parseFloat(properties.getProperty(key, Float.toString(fallback)));
            } catch (NumberFormatException ignored) {
                return fallback;
            }
        }
    }
}
