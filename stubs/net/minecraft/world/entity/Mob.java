// Stand-in for the game's Mob: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A mob (AI-driven living entity); the stand-in has no AI. */
public abstract class Mob extends LivingEntity {
    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }
}
