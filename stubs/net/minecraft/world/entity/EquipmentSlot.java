// Stand-in for the game's EquipmentSlot: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND,
    OFFHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD
}
