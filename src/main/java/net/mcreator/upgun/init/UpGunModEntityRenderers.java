/*
 * Client-only subscriber that, when entity renderers are registered, binds the BALLE entity type
 * to the vanilla thrown-item renderer.
 */
package net.mcreator.upgun.init;

import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(value = Dist.CLIENT)
public class UpGunModEntityRenderers {
	@SubscribeEvent
	public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// The entity is drawn as a flat sprite of the item it carries, not as a custom model.
		event.registerEntityRenderer(UpGunModEntities.BALLE.get(), ThrownItemRenderer::new);
	}
}
