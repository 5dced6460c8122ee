/*
 * Outlines a volume detector's region as a green line box, only while the local player holds the
 * volume detector item, and draws nothing before a local player exists.
 */
package net.mcreator.upgun.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.mcreator.upgun.block.entity.VolumeDetectorBlockEntity;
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

public class VolumeDetectorBlockEntityRenderer implements BlockEntityRenderer<VolumeDetectorBlockEntity> {
	public VolumeDetectorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
	}

	@Override
	public void render(VolumeDetectorBlockEntity detector, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay, Vec3 camera) {
		LocalPlayer player = Minecraft.getInstance().player;
		if (player == null || !player.isHolding(UpGunModItems.VOLUME_DETECTOR.get())) return;
		BlockPos p = detector.getBlockPos();
		// Subtracting the block's own position turns the world-space bounds into coordinates
		// relative to the block origin that the pose stack starts from; e.g. a block at x=100 with
		// bounds from x=97 draws from local x=-3.
		AABB box = detector.bounds().move(-p.getX(), -p.getY(), -p.getZ());
		ShapeRenderer.renderLineBox(pose, buffers.getBuffer(RenderType.lines()), box, 0.2f, 1f, 0.35f, 0.9f);
	}

	@Override
	public boolean shouldRenderOffScreen() {
		// True keeps the volume drawn when the detector block is off screen but part of its box is
		// still in view.
		return true;
	}

	@Override
	public int getViewDistance() {
		return 128;
	}
}
