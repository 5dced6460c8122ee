// Stand-in for the game's DamageSource: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/** One cause of damage: its type, the entity that dealt it directly and the one responsible. */
public class DamageSource {
    private final DamageType type;
    @Nullable
    private final Entity causingEntity;
    @Nullable
    private final Entity directEntity;

    public DamageSource(DamageType type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(DamageType type, @Nullable Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(DamageType type) {
        this(type, null, null);
    }

    public DamageType type() {
        return type;
    }

    /** The responsible entity (the shooter of an arrow, the attacking player). */
    @Nullable
    public Entity getEntity() {
        return causingEntity;
    }

    /** The entity that touched the victim (the arrow itself, or the attacker for melee). */
    @Nullable
    public Entity getDirectEntity() {
        return directEntity;
    }

    @Nullable
    public ItemStack getWeaponItem() {
        return directEntity == null ? null : directEntity.getWeaponItem();
    }

    public String getMsgId() {
        return type.msgId();
    }

    public boolean is(TagKey<DamageType> tag) {
        return type.tags().contains(tag);
    }

    @Override
    public String toString() {
        return "DamageSource (" + type.msgId() + ")";
    }
}
