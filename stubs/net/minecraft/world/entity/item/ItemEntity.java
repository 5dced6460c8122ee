// Stand-in for the game's ItemEntity: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A dropped stack: falls, slides to rest, is picked up by touching players, despawns after 6000 ticks. */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(item);
        setDeltaMovement(random.nextDouble() * 0.2 - 0.1, 0.2, random.nextDouble() * 0.2 - 0.1);
        setDefaultPickUpDelay();
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    public void setDefaultPickUpDelay() {
        this.pickupDelay = 10;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    @Override
    public void tick() {
        super.tick();
        if (item.isEmpty()) {
            discard();
            return;
        }
        if (pickupDelay > 0 && pickupDelay != 32767)
            pickupDelay--;
        applyGravity();
        move(getDeltaMovement());
        // Ground friction is always 0.6 × 0.98 here, whatever the block underneath; the game uses
        // the friction of the block below, so items on ice slide farther there.
        double friction = onGround() ? 0.6 * 0.98 : 0.98;
        Vec3 motion = getDeltaMovement();
        // A grounded item moving down is not bounced here; in the game its downward motion is
        // reversed and halved on the ground.
        setDeltaMovement(motion.x * friction, motion.y * 0.98, motion.z * friction);
        if (++age >= 6000)
            discard();
    }

    @Override
    public void playerTouch(Player player) {
        if (pickupDelay > 0 || isRemoved())
            return;
        player.getInventory().add(item);
        if (item.isEmpty())
            discard();
    }
}
