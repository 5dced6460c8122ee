// Stand-in for the game's PotionContents: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.item.alchemy;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.effect.MobEffectInstance;

public record PotionContents(Optional<Potion> potion, Optional<Integer> customColor, List<MobEffectInstance> customEffects, Optional<String> customName) {
}
