// Stand-in for the game's NeoForge: only what Up Gun calls (see README, stubs/).
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    /** The game bus: game events are posted here. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
