// Stand-in for the game's DamageSources: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.damagesource;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Factory of the damage sources a level hands out (Level.damageSources()). */
public class DamageSources {
    public static final DamageType GENERIC = type("generic");
    public static final DamageType MAGIC = type("magic");
    public static final DamageType FALL = type("fall", DamageTypeTags.IS_FALL);
    public static final DamageType ENDER_PEARL = type("fall", DamageTypeTags.IS_FALL);
    public static final DamageType IN_FIRE = type("inFire", DamageTypeTags.IS_FIRE);
    public static final DamageType ON_FIRE = type("onFire", DamageTypeTags.IS_FIRE);
    public static final DamageType PLAYER_ATTACK = type("player");
    public static final DamageType MOB_ATTACK = type("mob");
    public static final DamageType ARROW = type("arrow", DamageTypeTags.IS_PROJECTILE);
    public static final DamageType THROWN = type("thrown", DamageTypeTags.IS_PROJECTILE);
    public static final DamageType EXPLOSION = type("explosion", DamageTypeTags.IS_EXPLOSION);
    public static final DamageType PLAYER_EXPLOSION = type("explosion.player", DamageTypeTags.IS_EXPLOSION);
    public static final DamageType FELL_OUT_OF_WORLD = type("outOfWorld", DamageTypeTags.BYPASSES_INVULNERABILITY, DamageTypeTags.BYPASSES_COOLDOWN);
    public static final DamageType GENERIC_KILL = type("genericKill", DamageTypeTags.BYPASSES_INVULNERABILITY, DamageTypeTags.BYPASSES_COOLDOWN);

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

    public DamageSource enderPearl() {
        return new DamageSource(ENDER_PEARL);
    }

    public DamageSource inFire() {
        return new DamageSource(IN_FIRE);
    }

    public DamageSource onFire() {
        return new DamageSource(ON_FIRE);
    }

    public DamageSource fellOutOfWorld() {
        return new DamageSource(FELL_OUT_OF_WORLD);
    }

    public DamageSource genericKill() {
        return new DamageSource(GENERIC_KILL);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource(PLAYER_ATTACK, player);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource(MOB_ATTACK, mob);
    }

    public DamageSource arrow(Entity arrow, @Nullable Entity owner) {
        return new DamageSource(ARROW, arrow, owner);
    }

    public DamageSource thrown(Entity projectile, @Nullable Entity owner) {
        return new DamageSource(THROWN, projectile, owner);
    }

    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(causing instanceof Player ? PLAYER_EXPLOSION : EXPLOSION, direct, causing);
    }
}
