// Stand-in for the game's DustParticleOptions: only what Up Gun calls (see README, stubs/).
package net.minecraft.core.particles;

public class DustParticleOptions extends ParticleOptions {
    public final int color;
    public final float scale;

    public DustParticleOptions(int color, float scale) {
        super("minecraft:dust");
        this.color = color;
        this.scale = scale;
    }
}
