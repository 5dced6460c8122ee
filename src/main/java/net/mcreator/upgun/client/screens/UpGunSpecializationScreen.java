/*
 * A four-button screen for picking a specialization: each button sends a
 * SpecializationChoicePayload carrying its id to the server, then closes the screen. The buttons
 * sit centered in a two-column grid over a dim backdrop, and the game keeps running while the
 * screen is open.
 */
package net.mcreator.upgun.client.screens;

import net.mcreator.upgun.network.SpecializationChoicePayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public class UpGunSpecializationScreen extends Screen {
    public UpGunSpecializationScreen() { super(Component.literal("Spécialisation")); }

    public static void open() { Minecraft.getInstance().setScreen(new UpGunSpecializationScreen()); }

    @Override
    protected void init() {
        // The ids and names arrays are parallel, and index i pairs a sent id with its label, so
        // adding an option means extending both arrays in the same order.
        String[] ids = { "weapon", "grenade", "knife", "player" };
        String[] names = { "Arme", "Grenade", "Couteau", "Personnage" };
        int buttonWidth = 110;
        int gap = 8;
        // Left edge of the two-column block, centered on screen; for a width of 400 this is 200 -
        // (220 + 8) / 2 = 86.
        int start = this.width / 2 - (buttonWidth * 2 + gap) / 2;
        for (int i = 0; i < ids.length; i++) {
            // The lambda needs an effectively final copy of the loop counter to pick the id later.
            int index = i;
            // Each button's column is i % 2 and its row is i / 2, with rows 28 px apart, so the
            // four buttons form a 2x2 grid starting 12 px above the vertical center.
            addRenderableWidget(Button.builder(Component.literal(names[i]), button -> {
                ClientPacketDistributor.sendToServer(new SpecializationChoicePayload(ids[index]));
                // The choice is sent first and the screen closes right after, so each click sends
                // exactly one payload.
                onClose();
            }).bounds(start + (i % 2) * (buttonWidth + gap), height / 2 - 12 + (i / 2) * 28, buttonWidth, 20).build());
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xCC11100C);
        graphics.drawCenteredString(font, Component.literal("Choisis ta spécialisation"), width / 2, height / 2 - 48, 0xFFFFD11A);
        graphics.drawCenteredString(font, Component.literal("Cette famille apparaîtra plus souvent"), width / 2, height / 2 - 34, 0xFFFFFFFF);
        // super.render runs after the backdrop and text, so the buttons are drawn on top of the
        // fill.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
