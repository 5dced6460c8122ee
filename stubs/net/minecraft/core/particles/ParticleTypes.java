// Stand-in for the game's ParticleTypes: only what Up Gun calls (see README, stubs/).
package net.minecraft.core.particles;

/**
 * Unlike the game's particle types, these constants are registered nowhere and only carry their
 * id.
 */
public class ParticleTypes {
    public static final ParticleOptions CAMPFIRE_COSY_SMOKE = new ParticleOptions("minecraft:campfire_cosy_smoke");
    public static final ParticleOptions ENCHANT = new ParticleOptions("minecraft:enchant");
    public static final ParticleOptions EXPLOSION = new ParticleOptions("minecraft:explosion");
    public static final ParticleOptions EXPLOSION_EMITTER = new ParticleOptions("minecraft:explosion_emitter");
    public static final ParticleOptions FLAME = new ParticleOptions("minecraft:flame");
    public static final ParticleOptions GUST_EMITTER_LARGE = new ParticleOptions("minecraft:gust_emitter_large");
    public static final ParticleOptions SNOWFLAKE = new ParticleOptions("minecraft:snowflake");
}
