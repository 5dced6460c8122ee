// Stand-in for the game's EditBox: only what Up Gun calls (see README, stubs/).
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A one-line text field. Text is typed at the end; Backspace deletes the last character. A new
 * value is kept only if the filter accepts it, and then the responder is told.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        if (!filter.test(text))
            return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null)
            responder.accept(value);
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength)
            setValue(value.substring(0, maxLength));
    }

    public void insertText(String text) {
        // There is no cursor or selection: text always lands at the end, whereas the game inserts
        // at the cursor and replaces any selection.
        String next = value + text;
        setValue(next.length() > maxLength ? next.substring(0, maxLength) : next);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        setFocused(true);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isFocused() || keyCode != 259)
            return false;
        if (!value.isEmpty())
            setValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Unlike the game's allowed-character check, the section sign (167) is accepted here.
        if (!isFocused() || !active || codePoint < ' ' || codePoint == 127)
            return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawString(font, value, x + 4, y + (height - 8) / 2, 0xFFE0E0E0, true);
    }
}
