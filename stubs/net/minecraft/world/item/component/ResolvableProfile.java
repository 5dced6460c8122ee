// Stand-in for the game's ResolvableProfile: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;

public record ResolvableProfile(GameProfile profile) {
}
