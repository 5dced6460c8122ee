// Stand-in for the game's ClientTickEvent: only what Up Gun calls (see README, stubs/).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Posted on the game bus at the start (Pre) and end (Post) of every client tick. */
public abstract class ClientTickEvent extends Event {
    public static class Pre extends ClientTickEvent {
    }

    public static class Post extends ClientTickEvent {
    }
}
