// Stand-in for the game's IModBusEvent: only what Up Gun calls (see README, stubs/).
package net.neoforged.fml.event;

/** Marks events posted on the mod bus rather than on NeoForge.EVENT_BUS. */
public interface IModBusEvent {
}
