// Stand-in for the game's Font: only what Up Gun calls (see README, stubs/).
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

/** A fixed-width font: every character is CHAR_WIDTH pixels wide. */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    /** The longest start of text that is at most maxWidth wide. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / CHAR_WIDTH)));
    }
}
