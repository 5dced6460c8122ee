/*
 * Registers, on the client only, a renderer for the grenade projectile entity type, drawing it as
 * its item sprite.
 */
package net.mcreator.upgun.client;

import net.mcreator.upgun.init.UpGunModEntities;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(value = Dist.CLIENT)
public final class GrenadeRendererRegistration {
	private GrenadeRendererRegistration() {}

	@SubscribeEvent
	public static void registerGrenadeRenderer(EntityRenderersEvent.RegisterRenderers event) {
		// The constructor reference acts as the provider factory, called with the renderer context
		// when entity renderers are built.
		event.registerEntityRenderer(UpGunModEntities.GRENADE_PROJECTILE.get(), ThrownItemRenderer::new);
	}
}
