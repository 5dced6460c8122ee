/*
 * Declares the mod's four blocks in a deferred register under the "up_gun" namespace, each with
 * its own block class and properties. strength sets both hardness and blast resistance.
 * noOcclusion on the first three keeps them from hiding the faces of neighbouring blocks, while
 * the damage zone occludes like a normal solid block.
 */
package net.mcreator.upgun.init;

import net.mcreator.upgun.block.DamageZoneBlock;
import net.mcreator.upgun.block.GoldenTimerBlock;
import net.mcreator.upgun.block.InvisibleRedstoneTriggerBlock;
import net.mcreator.upgun.block.VolumeDetectorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class UpGunModBlocks {
	public static final DeferredRegister.Blocks REGISTRY = DeferredRegister.createBlocks("up_gun");
	public static final DeferredBlock<InvisibleRedstoneTriggerBlock> REDSTONE_TRIGGER = REGISTRY.registerBlock("redstone_trigger",
			InvisibleRedstoneTriggerBlock::new,
			BlockBehaviour.Properties.of().strength(0.5F).noOcclusion());
	public static final DeferredBlock<VolumeDetectorBlock> VOLUME_DETECTOR = REGISTRY.registerBlock("volume_detector",
			VolumeDetectorBlock::new,
			BlockBehaviour.Properties.of().strength(1.5F).noOcclusion());
	public static final DeferredBlock<GoldenTimerBlock> GOLDEN_TIMER = REGISTRY.registerBlock("golden_timer",
			GoldenTimerBlock::new,
			BlockBehaviour.Properties.of().strength(0F).noOcclusion());
	public static final DeferredBlock<DamageZoneBlock> DAMAGE_ZONE = REGISTRY.registerBlock("damage_zone",
			DamageZoneBlock::new,
			BlockBehaviour.Properties.of().strength(1.5F));

	private UpGunModBlocks() {
	}
}
