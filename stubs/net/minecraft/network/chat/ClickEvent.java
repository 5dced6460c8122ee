// Stand-in for the game's ClickEvent: only what Up Gun calls (see README, stubs/).
package net.minecraft.network.chat;

/** What clicking a chat text does. */
public interface ClickEvent {
    record RunCommand(String command) implements ClickEvent {
    }
}
