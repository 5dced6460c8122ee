/*
 * Lets the player move and resize the on-screen HUD panels kept in UpGunHudSettings, one panel at
 * a time, by keyboard only. A selected PanelType field picks the panel; keyPressed changes its
 * offset or scale and saves the settings after each move or scale step, and render reads the same
 * settings each frame to show a help box and a gold outline where that panel will be drawn. The
 * outline's anchor and base size per panel are fixed in drawPanelPreview.
 */
package net.mcreator.upgun.client.screens;

import java.util.Locale;

import net.mcreator.upgun.client.UpGunHudSettings;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class UpGunHudEditorScreen extends Screen {
    private static final int GOLD = 0xFFFFD54F;
    private static final int TEXT = 0xFFFFFFFF;
    private static final int MUTED = 0xFFC8C0B0;
    private static final int GREEN = 0xFF72E37E;

    /**
     * Starts on HEALTH each time the screen opens; Tab and Shift+Tab step it through
     * PanelType.next and previous.
     */
    private UpGunHudSettings.PanelType selected = UpGunHudSettings.PanelType.HEALTH;

    public UpGunHudEditorScreen() {
        super(Component.literal("Up Gun HUD editor"));
    }

    public static void open() {
        Minecraft.getInstance().setScreen(new UpGunHudEditorScreen());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The help box and preview are drawn after super.render, so they appear over anything the
        // base screen draws.
        super.render(graphics, mouseX, mouseY, partialTick);
        boolean french = isFrench();
        UpGunHudSettings.Panel panel = UpGunHudSettings.panel(selected);

        int boxW = 265;
        int boxH = 104;
        int x = (width - boxW) / 2;
        int y = 24;
        graphics.fill(x, y, x + boxW, y + boxH, 0xAA000000);
        graphics.renderOutline(x, y, boxW, boxH, GOLD);
        graphics.drawCenteredString(font, Component.literal(french ? "Edition du HUD Up Gun" : "Up Gun HUD editor"),
                width / 2, y + 9, GOLD);
        graphics.drawString(font, Component.literal((french ? "Element : " : "Panel: ") + selected.label(french)),
                x + 12, y + 29, GREEN, true);
        graphics.drawString(font, Component.literal((french ? "Position : " : "Position: ") + panel.x() + ", " + panel.y()),
                x + 12, y + 43, TEXT, true);
        graphics.drawString(font, Component.literal((french ? "Taille : " : "Scale: ") + panel.scaleLabel()),
                x + 12, y + 57, TEXT, true);
        graphics.drawString(font, Component.literal(french ? "Tab/Shift+Tab : changer d'element" : "Tab/Shift+Tab: switch panel"),
                x + 12, y + 74, MUTED, true);
        graphics.drawString(font, Component.literal(french
                        ? "Fleches : bouger   +/- : taille   R : reset   Esc : fermer"
                        : "Arrows: move   +/-: scale   R: reset   Esc: close"),
                x + 12, y + 88, MUTED, true);

        drawPanelPreview(graphics, selected);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        UpGunHudSettings.Panel panel = UpGunHudSettings.panel(selected);
        // Holding Shift moves five times as far, 10 pixels per press instead of 2.
        int step = hasShiftDown() ? 10 : 2;
        // Tab is handled here and returns before super.keyPressed, so it switches panels instead
        // of moving widget focus.
        if (keyCode == GLFW.GLFW_KEY_TAB) {
            selected = hasShiftDown() ? selected.previous() : selected.next();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_LEFT) {
            panel.move(-step, 0);
            UpGunHudSettings.save();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_RIGHT) {
            panel.move(step, 0);
            UpGunHudSettings.save();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_UP) {
            panel.move(0, -step);
            UpGunHudSettings.save();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_DOWN) {
            panel.move(0, step);
            UpGunHudSettings.save();
            return true;
        }
        // Both the main-row "=" key (where "+" sits unshifted) and keypad "+" grow the panel, by
        // 0.05 scale per press.
        if (keyCode == GLFW.GLFW_KEY_EQUAL || keyCode == GLFW.GLFW_KEY_KP_ADD) {
            panel.scaleBy(0.05f);
            UpGunHudSettings.save();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_MINUS || keyCode == GLFW.GLFW_KEY_KP_SUBTRACT) {
            panel.scaleBy(-0.05f);
            UpGunHudSettings.save();
            return true;
        }
        // Shift+R resets every panel, plain R only the selected one.
        if (keyCode == GLFW.GLFW_KEY_R) {
            if (hasShiftDown()) {
                UpGunHudSettings.resetAll();
            } else {
                UpGunHudSettings.reset(selected);
            }
            return true;
        }
        // Keys not handled above, such as Escape, fall through to the base screen.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Rebuilds the panel's on-screen rectangle: a fixed anchor and base size per type, plus the
     * stored offset, with the size multiplied by the stored scale.
     */
    private void drawPanelPreview(GuiGraphics graphics, UpGunHudSettings.PanelType type) {
        UpGunHudSettings.Panel panel = UpGunHudSettings.panel(type);
        int w;
        int h;
        int baseX;
        int baseY;
        switch (type) {
            case HEALTH -> {
                w = 190;
                h = 18;
                baseX = (width - w) / 2;
                baseY = height - 34;
            }
            case ABILITIES -> {
                w = 110;
                h = 45;
                baseX = 6;
                baseY = height - 84;
            }
            case CONTROLS -> {
                w = 110;
                h = 45;
                baseX = width - w - 10;
                baseY = height - 84;
            }
            // Only HEALTH, ABILITIES and CONTROLS have a preview shape; any other PanelType
            // throws.
            default -> throw new IllegalStateException("Unexpected panel: " + type);
        }
        int x = baseX + panel.x();
        int y = baseY + panel.y();
        // Rounds the scaled size, e.g. HEALTH at scale 1.5 gives 190 × 1.5 = 285 wide and 18 × 1.5
        // = 27 high.
        int sw = Math.round(w * panel.scale());
        int sh = Math.round(h * panel.scale());
        // Pads the outline 3 pixels on every side; e.g. HEALTH with zero offset on a 400×300
        // screen has its base at (105, 266), so the outline starts at (102, 263) and is 196×24 at
        // scale 1.
        graphics.renderOutline(x - 3, y - 3, sw + 6, sh + 6, GOLD);
    }

    /**
     * Any language code starting with "fr", in any case, selects French; a null selection falls
     * back to English.
     */
    private boolean isFrench() {
        String language = Minecraft.getInstance().getLanguageManager().getSelected();
        return language != null && language.toLowerCase(Locale.ROOT).startsWith("fr");
    }
}
