// Stand-in for the game's ItemLike: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
