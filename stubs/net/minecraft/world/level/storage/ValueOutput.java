// Stand-in for the game's ValueOutput: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

/** Writes a block entity's saved values into a CompoundTag. */
public class ValueOutput {
    private final CompoundTag tag;

    public ValueOutput(CompoundTag tag) {
        this.tag = tag;
    }

    public void putInt(String key, int value) {
        tag.putInt(key, value);
    }

    public void putFloat(String key, float value) {
        tag.putFloat(key, value);
    }

    public void putDouble(String key, double value) {
        tag.putDouble(key, value);
    }
}
