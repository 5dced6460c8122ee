// Stand-in for the game's Style: only what Up Gun calls (see README, stubs/).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Immutable text style: colour, formats and click / hover events. */
public record Style(ChatFormatting color, boolean bold, boolean italic, boolean underlined,
                   ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, false, false, false, null, null);

    public ChatFormatting getColor() {
        return color;
    }

    public Style withColor(ChatFormatting color) {
        return new Style(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public Style withBold(boolean bold) {
        return new Style(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public Style withItalic(boolean italic) {
        return new Style(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public Style withUnderlined(boolean underlined) {
        return new Style(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent hoverEvent) {
        return new Style(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    /** A colour replaces the colour, a format switches itself on, RESET clears everything. */
    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case RESET -> EMPTY;
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case UNDERLINE -> withUnderlined(true);
            case OBFUSCATED, STRIKETHROUGH -> this;
            default -> withColor(format);
        };
    }
}
