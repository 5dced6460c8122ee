/*
 * Declares the mod's four block entity types in a deferred register under the "up_gun" namespace.
 * Each type pairs a block entity constructor with the matching block from UpGunModBlocks. The
 * block is looked up with get() inside the supplier, so the lookup waits until the register runs
 * rather than happening when the class loads. REGISTRY has to be attached to the mod event bus for
 * any of these holders to resolve.
 */
package net.mcreator.upgun.init;

import net.mcreator.upgun.block.entity.DamageZoneBlockEntity;
import net.mcreator.upgun.block.entity.GoldenTimerBlockEntity;
import net.mcreator.upgun.block.entity.RedstoneTriggerBlockEntity;
import net.mcreator.upgun.block.entity.VolumeDetectorBlockEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class UpGunModBlockEntities {
	public static final DeferredRegister<BlockEntityType<?>> REGISTRY = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "up_gun");
	/**
	 * Each type lists exactly one valid block, so its entity belongs only on that block.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RedstoneTriggerBlockEntity>> REDSTONE_TRIGGER = REGISTRY.register("redstone_trigger", () -> new BlockEntityType<>(RedstoneTriggerBlockEntity::new, new Block[]{UpGunModBlocks.REDSTONE_TRIGGER.get()}));
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VolumeDetectorBlockEntity>> VOLUME_DETECTOR = REGISTRY.register("volume_detector", () -> new BlockEntityType<>(VolumeDetectorBlockEntity::new, new Block[]{UpGunModBlocks.VOLUME_DETECTOR.get()}));
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GoldenTimerBlockEntity>> GOLDEN_TIMER = REGISTRY.register("golden_timer", () -> new BlockEntityType<>(GoldenTimerBlockEntity::new, new Block[]{UpGunModBlocks.GOLDEN_TIMER.get()}));
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DamageZoneBlockEntity>> DAMAGE_ZONE = REGISTRY.register("damage_zone", () -> new BlockEntityType<>(DamageZoneBlockEntity::new, new Block[]{UpGunModBlocks.DAMAGE_ZONE.get()}));

	private UpGunModBlockEntities() {
	}
}
