// Stand-in for the game's SoundEvents: only what Up Gun calls (see README, stubs/).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent ARROW_SHOOT = vanilla("entity.arrow.shoot");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = Holder.direct(vanilla("entity.generic.explode"));
    public static final SoundEvent WARDEN_SONIC_CHARGE = vanilla("entity.warden.sonic_charge");

    private static SoundEvent vanilla(String name) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(name));
    }
}
