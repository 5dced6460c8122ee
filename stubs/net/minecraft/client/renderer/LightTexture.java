// Stand-in for the game's LightTexture: only what Up Gun calls (see README, stubs/).
package net.minecraft.client.renderer;

public final class LightTexture {
    /** Block light 15 and sky light 15, packed. */
    public static final int FULL_BRIGHT = 15728880;

    private LightTexture() {
    }
}
