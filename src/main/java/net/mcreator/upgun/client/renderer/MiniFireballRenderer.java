/*
 * Renders BalleEntity as a small, full-bright item sprite with no shadow.
 */
package net.mcreator.upgun.client.renderer;

import net.mcreator.upgun.entity.BalleEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;

public class MiniFireballRenderer extends ThrownItemRenderer<BalleEntity> {
	private static final float SCALE = 0.3F;

	public MiniFireballRenderer(EntityRendererProvider.Context context) {
		// Passing true draws it at full brightness, whatever the world light.
		super(context, SCALE, true);
		// A zero radius removes the ground shadow.
		this.shadowRadius = 0;
	}
}
