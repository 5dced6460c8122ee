// Stand-in for the game's HolderLookup: only what Up Gun calls (see README, stubs/).
package net.minecraft.core;

public interface HolderLookup {
    /** Registry access passed to block entity saving; nothing in the stand-in reads it. */
    interface Provider {
    }
}
