// Stand-in for the game's Player: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.entity.player;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

/** A player: profile, inventory (equipment lives in it), abilities, item cooldowns, food. */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    protected Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final FoodData foodData = new FoodData();
    public final InventoryMenu inventoryMenu = new InventoryMenu();

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.id());
        setPlayerAttributeDefaults();
    }

    /** Players walk at 0.1 (other living entities use the attribute default). */
    protected void setPlayerAttributeDefaults() {
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.1);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public String getScoreboardName() {
        return gameProfile.name();
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.name());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public abstract boolean isCreative();

    @Override
    public abstract boolean isSpectator();

    /**
     * Always false in this stub; in the game the answer comes from the player's permission level
     * on the server.
     */
    public boolean hasPermissions(int level) {
        return false;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    // ---- equipment through the inventory ----

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : inventory.getItem(Inventory.slotOf(slot));
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        inventory.setItem(slot == EquipmentSlot.MAINHAND ? inventory.getSelectedSlot() : Inventory.slotOf(slot), stack);
    }

    /** Into the inventory; false when nothing fit. */
    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    @Override
    protected void collectDrops(Collection<ItemEntity> drops) {
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.removeItemNoUpdate(slot);
            if (!stack.isEmpty())
                drops.add(new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack));
        }
    }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        return drop(stack, throwRandomly, false);
    }

    /**
     * Throws a stack as an item entity in front of the player. With traceItem (a toss by the
     * player) ItemTossEvent is posted first; cancelling it drops nothing.
     */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean traceItem) {
        if (stack.isEmpty())
            return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        Vec3 look = getLookAngle();
        item.setDeltaMovement(throwRandomly ? new Vec3(random.nextFloat() * 0.5 - 0.25, 0.2, random.nextFloat() * 0.5 - 0.25) : look.scale(0.3).add(0.0, 0.1, 0.0));
        if (traceItem && NeoForge.EVENT_BUS.post(new ItemTossEvent(item, this)).isCanceled())
            return null;
        level().addFreshEntity(item);
        return item;
    }

    /** A melee hit on an entity: AttackEntityEvent (cancel stops it), then a player-attack hurt of 1. */
    public void attack(Entity target) {
        // Damage is a fixed 1 whatever the held item, attributes, crits, sweeps or enchantments;
        // the game's attack derives its damage from those and also skips targets that cannot be
        // attacked.
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled())
            return;
        swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        target.hurt(damageSources().playerAttack(this), 1.0F);
    }

    // ---- damage and physics ----

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return super.isInvulnerableTo(level, source) || abilities.invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public boolean isPickable() {
        return !isSpectator() && super.isPickable();
    }

    @Override
    protected EntityDimensions getDimensions(Pose pose) {
        return switch (pose) {
            case CROUCHING -> new EntityDimensions(0.6F, 1.5F);
            case SWIMMING -> new EntityDimensions(0.6F, 0.6F);
            default -> new EntityDimensions(0.6F, 1.8F);
        };
    }

    @Override
    public float getEyeHeight() {
        return switch (getPose()) {
            case CROUCHING -> 1.27F;
            case SWIMMING -> 0.4F;
            default -> 1.62F;
        };
    }

    @Override
    protected void travel() {
        // Spectators and flying players are not moved here at all; in the game both still travel,
        // a flyer with its flying speed and no gravity.
        if (isSpectator() || abilities.flying)
            return;
        super.travel();
    }

    /** Also counts item cooldowns down and touches nearby entities (pickups). */
    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
        if (!isSpectator() && isAlive() && level() instanceof ServerLevel) {
            List<Entity> touching = level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0), e -> !e.isRemoved());
            for (Entity entity : touching)
                entity.playerTouch(this);
        }
    }
}
