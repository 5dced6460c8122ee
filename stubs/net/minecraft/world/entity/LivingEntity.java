// Stand-in for the game's LivingEntity: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * An entity with health, attributes, effects, equipment and item use. hurtServer runs the damage
 * chain: LivingIncomingDamageEvent, hurt cooldown, absorption, LivingDamageEvent.Pre, health,
 * LivingDamageEvent.Post, then on death LivingDeathEvent and LivingDropsEvent.
 */
public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    private float lastHurt;
    protected boolean dead;
    public int deathTime;
    public int hurtTime;
    private int arrowCount;
    @Nullable
    private LivingEntity lastHurtByMob;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    @Nullable
    private InteractionHand usedItemHand;
    public boolean swinging;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        for (Attribute attribute : Attributes.ALL)
            attributes.put(attribute, new AttributeInstance(attribute, this::onAttributeUpdated));
        this.health = getMaxHealth();
    }

    // ---- attributes ----

    @Nullable
    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance == null ? attribute.getDefaultValue() : instance.getValue();
    }

    protected void onAttributeUpdated(AttributeInstance instance) {
        if (instance.getAttribute() == Attributes.MAX_HEALTH && getHealth() > getMaxHealth())
            setHealth(getMaxHealth());
        if (instance.getAttribute() == Attributes.MAX_ABSORPTION && getAbsorptionAmount() > getMaxAbsorption())
            setAbsorptionAmount(getMaxAbsorption());
    }

    // ---- health ----

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        this.absorptionAmount = Math.max(0.0F, Math.min(amount, getMaxAbsorption()));
    }

    public float getMaxAbsorption() {
        return (float) getAttributeValue(Attributes.MAX_ABSORPTION);
    }

    /** Heals through LivingHealEvent (cancel or change the amount). */
    public void heal(float amount) {
        LivingHealEvent event = NeoForge.EVENT_BUS.post(new LivingHealEvent(this, amount));
        if (event.isCanceled())
            return;
        amount = event.getAmount();
        if (amount > 0.0F && getHealth() > 0.0F)
            setHealth(getHealth() + amount);
    }

    public int getArrowCount() {
        return arrowCount;
    }

    public void setArrowCount(int count) {
        this.arrowCount = Math.max(0, count);
    }

    // ---- damage ----

    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return isRemoved() || isInvulnerable() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying())
            return false;
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE))
            return false;
        DamageContainer container = new DamageContainer(source, amount);
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container));
        if (incoming.isCanceled())
            return false;
        amount = container.getNewDamage();
        if (amount < 0.0F)
            amount = 0.0F;
        // Within the hurt cooldown only the part above the last hit lands.
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            if (amount <= lastHurt)
                return false;
            container.setNewDamage(amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            hurtTime = 10;
            container.setNewDamage(amount);
        }
        actuallyHurt(level, container);
        if (source.getEntity() instanceof LivingEntity attacker)
            lastHurtByMob = attacker;
        Entity direct = source.getDirectEntity();
        if (direct != null && !source.is(DamageTypeTags.IS_EXPLOSION)) {
            double dx = direct.getX() - getX();
            double dz = direct.getZ() - getZ();
            knockback(0.4, dx, dz);
            hurtMarked = true;
        }
        if (isDeadOrDying())
            die(source);
        return true;
    }

    /**
     * Only absorption reduces damage in this stub; the game also applies armor, protection
     * enchantments, the Resistance effect and shield blocking before health is lowered.
     */
    protected void actuallyHurt(ServerLevel level, DamageContainer container) {
        float damage = container.getNewDamage();
        float absorbed = Math.min(damage, getAbsorptionAmount());
        container.setReduction(DamageContainer.Reduction.ABSORPTION, absorbed);
        setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        container.setNewDamage(damage - absorbed);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, container));
        float toHealth = container.getNewDamage();
        if (toHealth > 0.0F)
            setHealth(getHealth() - toHealth);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, container));
    }

    @Override
    protected void onBelowWorld() {
        hurt(damageSources().fellOutOfWorld(), 4.0F);
    }

    /**
     * Unlike the game, strength is not scaled by the knockback-resistance attribute here, and no
     * LivingKnockBackEvent is posted that could cancel or change it.
     */
    public void knockback(double strength, double dx, double dz) {
        double length = Math.sqrt(dx * dx + dz * dz);
        if (length < 1.0E-5)
            return;
        hasImpulse = true;
        Vec3 motion = getDeltaMovement();
        Vec3 push = new Vec3(dx / length * strength, 0.0, dz / length * strength);
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y, motion.z / 2.0 - push.z);
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        double safe = getAttributeValue(Attributes.SAFE_FALL_DISTANCE);
        int damage = (int) Math.ceil((fallDistance - safe) * multiplier * getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER));
        if (damage <= 0)
            return false;
        hurt(source, damage);
        return true;
    }

    /** Death: LivingDeathEvent (cancel keeps it alive), then drops through LivingDropsEvent. */
    public void die(DamageSource source) {
        if (isRemoved() || dead)
            return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled())
            return;
        dead = true;
        if (level() instanceof ServerLevel) {
            List<ItemEntity> drops = new ArrayList<>();
            collectDrops(drops);
            if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops)).isCanceled())
                for (ItemEntity drop : drops)
                    level().addFreshEntity(drop);
        }
    }

    /** The items this entity drops on death (equipment; players add their inventory). */
    protected void collectDrops(Collection<ItemEntity> drops) {
        // Every non-empty equipped stack drops here; the game's base living entity rolls its loot
        // table, and mobs drop equipment only by per-slot chance.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = equipment.get(slot);
            if (stack != null && !stack.isEmpty()) {
                drops.add(new ItemEntity(level(), getX(), getY(), getZ(), stack));
                equipment.put(slot, ItemStack.EMPTY);
            }
        }
    }

    // ---- effects ----

    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance existing = activeEffects.get(effect.getEffect());
        if (existing == null) {
            activeEffects.put(effect.getEffect(), new MobEffectInstance(effect.getEffect(), effect.getDuration(), effect.getAmplifier(), effect.isAmbient(), effect.isVisible()));
            return true;
        }
        return existing.update(effect);
    }

    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        return addEffect(effect);
    }

    public boolean hasEffect(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    @Nullable
    public MobEffectInstance getEffect(MobEffect effect) {
        return activeEffects.get(effect);
    }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    // ---- equipment ----

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public boolean isHolding(Item item) {
        return getMainHandItem().is(item) || getOffhandItem().is(item);
    }

    @Nullable
    @Override
    public ItemStack getWeaponItem() {
        return getMainHandItem();
    }

    public void swing(InteractionHand hand) {
        swing(hand, false);
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        swinging = true;
    }

    // ---- item use ----

    /** Starts holding use of the item in the hand for its use duration. */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem())
            return;
        useItem = stack;
        useItemRemaining = stack.getItem().getUseDuration(stack, this);
        usedItemHand = hand;
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    @Nullable
    public InteractionHand getUsedItemHand() {
        return usedItemHand == null ? InteractionHand.MAIN_HAND : usedItemHand;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
        usedItemHand = null;
    }

    /** Lets go of the use key: the item's releaseUsing with the ticks left, then stop. */
    public void releaseUsingItem() {
        if (isUsingItem()) {
            ItemStack stack = useItem;
            stack.getItem().releaseUsing(stack, level(), this, useItemRemaining);
        }
        stopUsingItem();
    }

    /** Each tick while using: stop if the hand changed, else Item.onUseTick, then finish at 0. */
    protected void updatingUsingItem() {
        if (!isUsingItem())
            return;
        // A different stack object in the hand stops use here; the game keeps using when the new
        // stack is the same item, adopting that stack.
        if (getItemInHand(getUsedItemHand()) != useItem) {
            stopUsingItem();
            return;
        }
        ItemStack stack = useItem;
        // The game also posts LivingEntityUseItemEvent.Tick each use tick, which can change the
        // remaining duration; none is posted here.
        stack.getItem().onUseTick(level(), this, stack, useItemRemaining);
        if (isUsingItem() && useItem == stack && --useItemRemaining == 0)
            completeUsingItem();
    }

    protected void completeUsingItem() {
        InteractionHand hand = getUsedItemHand();
        ItemStack stack = useItem;
        ItemStack result = stack.getItem().finishUsingItem(stack, level(), this);
        LivingEntityUseItemEvent.Finish event = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(this, stack.copy(), useItemRemaining, result));
        stopUsingItem();
        setItemInHand(hand, event.getResultStack());
    }

    // ---- tick ----

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    protected double getDefaultGravity() {
        return 0.08;
    }

    @Override
    public void tick() {
        super.tick();
        if (invulnerableTime > 0)
            invulnerableTime--;
        if (hurtTime > 0)
            hurtTime--;
        swinging = false;
        tickEffects();
        if (isDeadOrDying()) {
            tickDeath();
            return;
        }
        updatingUsingItem();
        travel();
    }

    protected void tickEffects() {
        activeEffects.values().removeIf(effect -> !effect.tick());
    }

    protected void tickDeath() {
        if (++deathTime >= 20 && !isRemoved())
            remove(RemovalReason.KILLED);
    }

    /** Applies motion with collision, then gravity, air drag and ground friction. */
    protected void travel() {
        move(getDeltaMovement());
        Vec3 motion = getDeltaMovement();
        // Ground friction is a fixed 0.6 here for every block, while the game uses the block's own
        // friction (ice is 0.98).
        double friction = onGround() ? 0.6 * 0.91 : 0.91;
        double dy = (motion.y - getGravity()) * 0.98;
        double dx = motion.x * friction;
        double dz = motion.z * friction;
        setDeltaMovement(Math.abs(dx) < 0.003 ? 0.0 : dx, Math.abs(dy) < 0.003 ? 0.0 : dy, Math.abs(dz) < 0.003 ? 0.0 : dz);
    }
}
