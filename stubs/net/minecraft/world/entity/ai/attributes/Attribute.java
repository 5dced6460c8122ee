// Stand-in for the game's Attribute: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.entity.ai.attributes;

/** A numeric entity property with a default and a valid range. */
public class Attribute {
    private final String id;
    private final double defaultValue;
    private final double minValue;
    private final double maxValue;

    public Attribute(String id, double defaultValue, double minValue, double maxValue) {
        this.id = id;
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    public double sanitizeValue(double value) {
        return Double.isNaN(value) ? minValue : Math.max(minValue, Math.min(maxValue, value));
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
