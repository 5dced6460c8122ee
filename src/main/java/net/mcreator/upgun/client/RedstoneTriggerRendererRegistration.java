/*
 * Registers client-side renderers for three block entity types (redstone trigger, volume detector
 * and damage zone) when the client fires the renderer registration event. The subscriber is
 * limited to the client distribution, so a dedicated server never loads these renderer classes.
 */
package net.mcreator.upgun.client;

import net.mcreator.upgun.client.renderer.DamageZoneBlockEntityRenderer;
import net.mcreator.upgun.client.renderer.RedstoneTriggerBlockEntityRenderer;
import net.mcreator.upgun.client.renderer.VolumeDetectorBlockEntityRenderer;
import net.mcreator.upgun.init.UpGunModBlockEntities;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(Dist.CLIENT)
public final class RedstoneTriggerRendererRegistration {
    private RedstoneTriggerRendererRegistration() {
    }

    @SubscribeEvent
    public static void registerRenderer(EntityRenderersEvent.RegisterRenderers event) {
        // Each constructor reference is passed as a factory, and the game creates renderer
        // instances from it.
        event.registerBlockEntityRenderer(UpGunModBlockEntities.REDSTONE_TRIGGER.get(),
                RedstoneTriggerBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(UpGunModBlockEntities.VOLUME_DETECTOR.get(),
                VolumeDetectorBlockEntityRenderer::new);
        event.registerBlockEntityRenderer(UpGunModBlockEntities.DAMAGE_ZONE.get(),
                DamageZoneBlockEntityRenderer::new);
    }
}
