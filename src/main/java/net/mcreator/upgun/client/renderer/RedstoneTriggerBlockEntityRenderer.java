/*
 * While the local player holds the redstone trigger item, renders a small full-bright copy of that
 * item at the block's centre, a yellow line box around it, and one thin red beam for each
 * direction the trigger has enabled. Beam lengths come from the trigger's configured distance
 * through directionBox, and every shape is in block-local coordinates.
 */
package net.mcreator.upgun.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.upgun.block.entity.RedstoneTriggerBlockEntity;
import net.mcreator.upgun.init.UpGunModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShapeRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class RedstoneTriggerBlockEntityRenderer implements BlockEntityRenderer<RedstoneTriggerBlockEntity> {
	/** Marge de la boite centrale par rapport aux bords du bloc. */
	private static final double MARGIN = 0.22;

	public RedstoneTriggerBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
	}

	@Override
	public void render(RedstoneTriggerBlockEntity trigger, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay, Vec3 cameraPos) {
		Player player = Minecraft.getInstance().player;
		if (player == null || !player.isHolding(UpGunModItems.REDSTONE_TRIGGER.get()))
			return;

		// The push/pop pair confines the translate and scale to the item, so the line boxes drawn
		// afterwards use unscaled block-local coordinates.
		poseStack.pushPose();
		poseStack.translate(0.5D, 0.5D, 0.5D);
		poseStack.scale(0.52F, 0.52F, 0.52F);
		// FULL_BRIGHT replaces packedLight so the preview stays visible in dark places; the block
		// position, packed and truncated to int, is passed as the render seed.
		Minecraft.getInstance().getItemRenderer().renderStatic(new ItemStack(UpGunModItems.REDSTONE_TRIGGER.get()), ItemDisplayContext.FIXED, LightTexture.FULL_BRIGHT, packedOverlay, poseStack, buffers, trigger.getLevel(),
				(int) trigger.getBlockPos().asLong());
		poseStack.popPose();

		VertexConsumer lines = buffers.getBuffer(RenderType.lines());
		// Boite centrale
		ShapeRenderer.renderLineBox(poseStack, lines, new AABB(MARGIN, MARGIN, MARGIN, 1.0D - MARGIN, 1.0D - MARGIN, 1.0D - MARGIN), 1f, 0.82f, 0.08f, 0.95f);

		// Rayons des directions actives, jusqu'a la distance configuree
		for (Direction direction : Direction.values()) {
			if (trigger.isDirectionEnabled(direction))
				ShapeRenderer.renderLineBox(poseStack, lines, directionBox(direction, trigger.getDistance()), 1f, 0.12f, 0.08f, 0.95f);
		}
	}

	/**
	 * Builds a beam 0.08 wide through the block centre that ends at distance + 0.5; e.g. distance
	 * 3 gives EAST x from 0.5 to 3.5 and WEST x from -2.5 to 0.5, both ending at the centre of the
	 * third block away, while distance 0 collapses to a point at the centre.
	 */
	private static AABB directionBox(Direction direction, int distance) {
		double end = distance + 0.5D;
		return switch (direction) {
			case EAST -> new AABB(0.5D, 0.46D, 0.46D, end, 0.54D, 0.54D);
			// Negative directions mirror the far bound around the centre: 1 - end equals 0.5 -
			// distance.
			case WEST -> new AABB(1.0D - end, 0.46D, 0.46D, 0.5D, 0.54D, 0.54D);
			case UP -> new AABB(0.46D, 0.5D, 0.46D, 0.54D, end, 0.54D);
			case DOWN -> new AABB(0.46D, 1.0D - end, 0.46D, 0.54D, 0.5D, 0.54D);
			case SOUTH -> new AABB(0.46D, 0.46D, 0.5D, 0.54D, 0.54D, end);
			case NORTH -> new AABB(0.46D, 0.46D, 1.0D - end, 0.54D, 0.54D, 0.5D);
		};
	}

	@Override
	public boolean shouldRenderOffScreen() {
		return true;
	}

	@Override
	public int getViewDistance() {
		return 64;
	}
}
