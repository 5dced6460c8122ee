// Stand-in for the game's HoverEvent: only what Up Gun calls (see README, stubs/).
package net.minecraft.network.chat;

/** What hovering a chat text shows. */
public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }
}
