/*
 * Draws the damage zone's region as a red wireframe box, but only while the local player holds the
 * damage zone item. Nothing is drawn before a local player exists. The box comes from the block
 * entity's bounds and is moved into the renderer's block-local coordinates.
 */
package net.mcreator.upgun.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.upgun.block.entity.DamageZoneBlockEntity;
import net.mcreator.upgun.init.UpGunModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShapeRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DamageZoneBlockEntityRenderer implements BlockEntityRenderer<DamageZoneBlockEntity> {
	public DamageZoneBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
	}

	@Override
	public void render(DamageZoneBlockEntity zone, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay, Vec3 camera) {
		LocalPlayer player = Minecraft.getInstance().player;
		if (player == null || !player.isHolding(UpGunModItems.DAMAGE_ZONE.get())) return;
		BlockPos p = zone.getBlockPos();
		// The move subtracts the block's own position, so bounds() is treated as world-space; e.g.
		// a zone starting at x=105 for a block at x=100 is drawn from local x=5.
		AABB box = zone.bounds().move(-p.getX(), -p.getY(), -p.getZ());
		ShapeRenderer.renderLineBox(pose, buffers.getBuffer(RenderType.lines()), box, 1f, 0.18f, 0.22f, 0.95f);
	}

	@Override
	public boolean shouldRenderOffScreen() {
		// True keeps the outline drawn when the block itself is out of view but the larger box is
		// still visible.
		return true;
	}

	@Override
	public int getViewDistance() {
		return 128;
	}
}
