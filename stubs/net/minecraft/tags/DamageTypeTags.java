// Stand-in for the game's DamageTypeTags: only what Up Gun calls (see README, stubs/).
package net.minecraft.tags;

import net.minecraft.world.damagesource.DamageType;

/**
 * Membership is fixed by DamageSources here, not loaded from data packs.
 */
public class DamageTypeTags {
    public static final TagKey<DamageType> IS_FALL = new TagKey<>("minecraft:is_fall");
    public static final TagKey<DamageType> IS_FIRE = new TagKey<>("minecraft:is_fire");
    public static final TagKey<DamageType> IS_EXPLOSION = new TagKey<>("minecraft:is_explosion");
    public static final TagKey<DamageType> IS_PROJECTILE = new TagKey<>("minecraft:is_projectile");
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = new TagKey<>("minecraft:bypasses_invulnerability");
    public static final TagKey<DamageType> BYPASSES_COOLDOWN = new TagKey<>("minecraft:bypasses_cooldown");
}
