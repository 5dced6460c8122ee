// Stand-in for the game's DamageSources: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.damagesource;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Factory of the damage sources a level hands out (Level.damageSources()). */
public class DamageSources {
    /**
     * Static types replace the game's registry entries and carry only the tags listed, whereas the
     * game's data-driven tags also put some in others, such as fall in bypasses_armor.
     */
    public static final DamageType GENERIC = type("generic");
    public static final DamageType MAGIC = type("magic");
    public static final DamageType FALL = type("fall", DamageTypeTags.IS_FALL);
    public static final DamageType ENDER_PEARL = type("fall", DamageTypeTags.IS_FALL);
    public static final DamageType ON_FIRE = type("onFire", DamageTypeTags.IS_FIRE);
    public static final DamageType PLAYER_ATTACK = type("player");
    public static final DamageType ARROW = type("arrow", DamageTypeTags.IS_PROJECTILE);
    public static final DamageType THROWN = type("thrown", DamageTypeTags.IS_PROJECTILE);
    public static final DamageType FELL_OUT_OF_WORLD = type("outOfWorld", DamageTypeTags.BYPASSES_INVULNERABILITY, DamageTypeTags.BYPASSES_COOLDOWN);

    @SafeVarargs
    private static DamageType type(String msgId, TagKey<DamageType>... tags) {
        return new DamageType(msgId, Set.of(tags));
    }

    public DamageSource generic() {
        return new DamageSource(GENERIC);
    }

    public DamageSource magic() {
        return new DamageSource(MAGIC);
    }

    public DamageSource fall() {
        return new DamageSource(FALL);
    }

    public DamageSource onFire() {
        return new DamageSource(ON_FIRE);
    }

    public DamageSource fellOutOfWorld() {
        return new DamageSource(FELL_OUT_OF_WORLD);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource(PLAYER_ATTACK, player);
    }

    public DamageSource arrow(Entity arrow, @Nullable Entity owner) {
        return new DamageSource(ARROW, arrow, owner);
    }

    public DamageSource thrown(Entity projectile, @Nullable Entity owner) {
        return new DamageSource(THROWN, projectile, owner);
    }
}
