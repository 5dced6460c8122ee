// Stand-in for the game's Attributes: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.entity.ai.attributes;

import java.util.List;

/**
 * Each field here is a plain Attribute object, while in the game these constants are registry
 * holders of attributes; the defaults and ranges given match the game's.
 */
public class Attributes {
    public static final Attribute MAX_HEALTH = new Attribute("max_health", 20.0, 1.0, 1024.0);
    public static final Attribute MAX_ABSORPTION = new Attribute("max_absorption", 0.0, 0.0, 2048.0);
    public static final Attribute MOVEMENT_SPEED = new Attribute("movement_speed", 0.7, 0.0, 1024.0);
    public static final Attribute JUMP_STRENGTH = new Attribute("jump_strength", 0.42, 0.0, 32.0);
    public static final Attribute FALL_DAMAGE_MULTIPLIER = new Attribute("fall_damage_multiplier", 1.0, 0.0, 100.0);
    public static final Attribute SAFE_FALL_DISTANCE = new Attribute("safe_fall_distance", 3.0, -1024.0, 1024.0);
    public static final Attribute BLOCK_INTERACTION_RANGE = new Attribute("block_interaction_range", 4.5, 0.0, 64.0);
    public static final Attribute ENTITY_INTERACTION_RANGE = new Attribute("entity_interaction_range", 3.0, 0.0, 64.0);

    /** Every attribute, as given to each living entity. */
    public static final List<Attribute> ALL = List.of(MAX_HEALTH, MAX_ABSORPTION, MOVEMENT_SPEED, JUMP_STRENGTH,
            FALL_DAMAGE_MULTIPLIER, SAFE_FALL_DISTANCE, BLOCK_INTERACTION_RANGE, ENTITY_INTERACTION_RANGE);
}
