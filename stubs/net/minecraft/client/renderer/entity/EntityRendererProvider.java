// Stand-in for the game's EntityRendererProvider: only what Up Gun calls (see README, stubs/).
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What a renderer gets at creation; the stand-in needs nothing in it. */
    class Context {
    }
}
