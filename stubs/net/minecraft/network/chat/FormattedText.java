// Stand-in for the game's FormattedText: only what Up Gun calls (see README, stubs/).
package net.minecraft.network.chat;

/** Text that can be measured and drawn; getString() is its plain text. */
public interface FormattedText {
    String getString();
}
