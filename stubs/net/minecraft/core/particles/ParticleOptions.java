// Stand-in for the game's ParticleOptions: only what Up Gun calls (see README, stubs/).
package net.minecraft.core.particles;

/** A particle kind; particles are not drawn by the stand-in. */
public class ParticleOptions {
    public final String id;

    public ParticleOptions(String id) {
        this.id = id;
    }
}
