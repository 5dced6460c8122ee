// Stand-in for the game's SoundEvent: only what Up Gun calls (see README, stubs/).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound id; sounds are not played by the stand-in. */
public record SoundEvent(ResourceLocation location) {
    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location);
    }
}
