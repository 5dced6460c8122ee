// Stand-in for the game's Component: only what Up Gun calls (see README, stubs/).
package net.minecraft.network.chat;

import java.util.List;

/** Chat text: own text (literal, or a translation key), a style, and appended siblings. */
public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, false);
    }

    /** No language files are loaded: the text of a translatable component is its key. */
    static MutableComponent translatable(String key) {
        return new MutableComponent(key, true);
    }

    static MutableComponent empty() {
        return literal("");
    }

    Style getStyle();

    List<Component> getSiblings();

    /** A mutable deep copy. */
    MutableComponent copy();
}
