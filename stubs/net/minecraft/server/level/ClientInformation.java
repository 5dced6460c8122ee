// Stand-in for the game's ClientInformation: only what Up Gun calls (see README, stubs/).
package net.minecraft.server.level;

/** The settings a player's client reported (only the language here). */
public record ClientInformation(String language) {
}
