// Stand-in for the game's FMLEnvironment: only what Up Gun calls (see README, stubs/).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    /** Set by the host boot before the mod is constructed. */
    public static Dist dist = Dist.DEDICATED_SERVER;
}
