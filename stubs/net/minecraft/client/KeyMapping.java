// Stand-in for the game's KeyMapping: only what Up Gun calls (see README, stubs/).
package net.minecraft.client;

import net.minecraft.network.chat.Component;

/**
 * A named binding to a key (GLFW key code, -1 = unbound) or a mouse button. Each press adds a
 * click that consumeClick() takes back one by one; isDown() is true while the key is held.
 */
public class KeyMapping {
    private final String name;
    private final boolean mouse;
    private final int key;
    private final String category;
    private int clickCount;
    private boolean down;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, false, keyCode, category);
    }

    public KeyMapping(String name, boolean mouse, int code, String category) {
        this.name = name;
        this.mouse = mouse;
        this.key = code;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public boolean consumeClick() {
        if (clickCount == 0)
            return false;
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public void click() {
        clickCount++;
    }

    /** True for a bound keyboard mapping on this key code. */
    public boolean matches(int keyCode, int scanCode) {
        return !mouse && key != -1 && key == keyCode;
    }

    public Component getTranslatedKeyMessage() {
        return Component.literal(keyName());
    }

    private String keyName() {
        if (mouse)
            return switch (key) {
                case 0 -> "Left Button";
                case 1 -> "Right Button";
                case 2 -> "Middle Button";
                default -> "Button " + (key + 1);
            };
        if ((key >= 'A' && key <= 'Z') || (key >= '0' && key <= '9'))
            return Character.toString((char) key);
        return switch (key) {
            case -1 -> "Not Bound";
            case 32 -> "Space";
            case 47 -> "/";
            case 256 -> "Escape";
            case 257 -> "Enter";
            case 258 -> "Tab";
            case 259 -> "Backspace";
            case 262 -> "Right Arrow";
            case 263 -> "Left Arrow";
            case 264 -> "Down Arrow";
            case 265 -> "Up Arrow";
            case 340 -> "Left Shift";
            case 341 -> "Left Control";
            case 342 -> "Left Alt";
            default -> "Key " + key;
        };
    }
}
