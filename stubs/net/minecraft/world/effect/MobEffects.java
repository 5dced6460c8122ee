// Stand-in for the game's MobEffects: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.effect;

public class MobEffects {
    public static final MobEffect SPEED = new MobEffect("speed");
    public static final MobEffect SLOWNESS = new MobEffect("slowness");
    public static final MobEffect STRENGTH = new MobEffect("strength");
    public static final MobEffect FIRE_RESISTANCE = new MobEffect("fire_resistance");
    public static final MobEffect BLINDNESS = new MobEffect("blindness");
}
