// Stand-in for the game's Inventory: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * A player's 41 slots: 0-8 hotbar, 9-35 main, 36 feet, 37 legs, 38 chest, 39 head, 40 offhand.
 */
public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    private final Player player;
    private final ItemStack[] items = new ItemStack[41];
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public Player getPlayer() {
        return player;
    }

    public int getContainerSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < items.length)
            items[slot] = stack == null ? ItemStack.EMPTY : stack;
    }

    public ItemStack removeItem(int slot, int count) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || count <= 0)
            return ItemStack.EMPTY;
        ItemStack taken = stack.copy();
        taken.setCount(Math.min(count, stack.getCount()));
        stack.shrink(taken.getCount());
        if (stack.isEmpty())
            setItem(slot, ItemStack.EMPTY);
        return taken;
    }

    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        if (slot >= 0 && slot < 9)
            selected = slot;
    }

    public ItemStack getSelectedItem() {
        return items[selected];
    }

    public static int slotOf(EquipmentSlot slot) {
        return switch (slot) {
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD -> 39;
            case OFFHAND -> SLOT_OFFHAND;
            case MAINHAND -> -1;
        };
    }

    /** Merges into matching stacks, then fills empty main slots (hotbar first); false if nothing fit. */
    public boolean add(ItemStack stack) {
        // Merging here scans slots 0 to 35 in order and never the offhand; the game first tries
        // the selected hotbar slot and then the offhand before the rest of the main inventory.
        if (stack.isEmpty())
            return false;
        int before = stack.getCount();
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack existing = items[i];
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack) && existing.getCount() < existing.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
                existing.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                ItemStack placed = stack.copy();
                placed.setCount(moved);
                items[i] = placed;
                stack.shrink(moved);
            }
        }
        return stack.getCount() < before;
    }

    public boolean contains(ItemStack stack) {
        for (ItemStack item : items)
            if (!item.isEmpty() && ItemStack.isSameItemSameComponents(item, stack))
                return true;
        return false;
    }

    public boolean isEmpty() {
        for (ItemStack item : items)
            if (!item.isEmpty())
                return false;
        return true;
    }

    public void clearContent() {
        Arrays.fill(items, ItemStack.EMPTY);
    }
}
