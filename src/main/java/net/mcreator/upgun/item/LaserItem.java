package net.mcreator.upgun.item;

import java.util.Optional;

import net.mcreator.upgun.game.UpGunGameEvents;
import net.mcreator.upgun.game.UpGunMatchStats;
import net.mcreator.upgun.game.UpGunSoundManager;
import net.mcreator.upgun.init.UpGunModSounds;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Hitscan beam: the nearest enemy on the look ray, before the first solid block, takes the hit at
 * once. Zoom is allowed while it is held (see ZoomPayload).
 */
public class LaserItem extends Item {
	public LaserItem(Item.Properties properties) {
		super(properties.stacksTo(1).rarity(Rarity.EPIC));
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		if (player.getCooldowns().isOnCooldown(stack))
			return InteractionResult.FAIL;
		if (!(player instanceof ServerPlayer serverPlayer))
			return InteractionResult.SUCCESS;
		UpGunMatchStats.recordLaserFired(serverPlayer);
		// 64 blocks of range, cut short by the first block hit.
		Vec3 eye = serverPlayer.getEyePosition();
		Vec3 end = eye.add(serverPlayer.getLookAngle().scale(64.0D));
		BlockHitResult hit = level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, serverPlayer));
		LivingEntity target = findTarget(serverPlayer, eye, hit.getType() == HitResult.Type.MISS ? end : hit.getLocation());
		if (target != null) {
			target.invulnerableTime = 0;
			UpGunGameEvents.recordUpGunDamage(target, serverPlayer, "laser");
			// A player attack carries the held laser as its weapon item.
			target.hurt(serverPlayer.damageSources().playerAttack(serverPlayer), 40.0F);
		}
		if (UpGunSoundManager.customSoundsEnabled())
			level.playSound(null, player.blockPosition(), UpGunModSounds.LASER_FIRE.get(), SoundSource.PLAYERS, 1F, 1F);
		// 60 ticks is 3 seconds.
		player.getCooldowns().addCooldown(stack, 60);
		return InteractionResult.SUCCESS;
	}

	/**
	 * The nearest living entity whose box, grown by 0.3, crosses the ray; teammates and spectators
	 * are skipped, teamless players are not.
	 */
	private static LivingEntity findTarget(ServerPlayer player, Vec3 start, Vec3 end) {
		LivingEntity best = null;
		double bestDistance = start.distanceToSqr(end);
		for (Entity entity : player.level().getEntities(player, player.getBoundingBox().expandTowards(end.subtract(start)).inflate(1.0D),
				entity -> entity instanceof LivingEntity living && living.isAlive() && !living.isSpectator()
						&& (!(living instanceof ServerPlayer target) || target.getTeam() == null || target.getTeam() != player.getTeam()))) {
			Optional<Vec3> clip = entity.getBoundingBox().inflate(0.3D).clip(start, end);
			if (clip.isPresent() && start.distanceToSqr(clip.get()) < bestDistance) {
				bestDistance = start.distanceToSqr(clip.get());
				best = (LivingEntity) entity;
			}
		}
		return best;
	}
}
