// Stand-in for the game's ThrownItemRenderer: only what Up Gun calls (see README, stubs/).
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

/** Draws a thrown entity as its item sprite (inert in the stand-in). */
public class ThrownItemRenderer<T extends Entity> extends EntityRenderer<T> {
    private final float scale;
    private final boolean fullBright;

    public ThrownItemRenderer(EntityRendererProvider.Context context, float scale, boolean fullBright) {
        super(context);
        this.scale = scale;
        this.fullBright = fullBright;
    }

    public ThrownItemRenderer(EntityRendererProvider.Context context) {
        this(context, 1.0F, false);
    }
}
