/*
 * Makes redstone wire treat any position that ForcedRedstonePower reports as forced as a
 * full-strength signal source, by intercepting the wire evaluator's per-position signal lookup
 * before its normal logic runs.
 */
package net.mcreator.upgun.mixin;

import net.mcreator.upgun.game.redstone.ForcedRedstonePower;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.redstone.RedstoneWireEvaluator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(RedstoneWireEvaluator.class)
public abstract class RedstoneWireEvaluatorMixin {
    @Inject(method = "getBlockSignal", at = @At("HEAD"), cancellable = true)
    private void upGun$injectRemotePower(Level level, BlockPos pos,
            CallbackInfoReturnable<Integer> result) {
        if (ForcedRedstonePower.isForced(level, pos)) {
            // 15 is the maximum redstone signal, and setting a return value on this cancellable
            // HEAD injection skips the normal lookup; unforced positions fall through to the usual
            // calculation.
            result.setReturnValue(15);
        }
    }
}
