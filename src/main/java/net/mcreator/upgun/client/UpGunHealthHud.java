/*
 * Replaces the vanilla health, food, experience and contextual bar layers with one horizontal
 * health bar when the local player's maximum health is above 20.5, or when spectating after target
 * health has arrived through setSpectatedHealth. hideVanillaHudParts and renderHealthBar both
 * check shouldRenderCustomHealth, so the vanilla layers are hidden on exactly the frames where the
 * bar is drawn. The bar reuses the experience bar sprites, draws absorption in yellow and prints
 * health plus absorption, rounded, above it. Position and scale come from UpGunHudSettings.
 */
package net.mcreator.upgun.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(Dist.CLIENT)
public final class UpGunHealthHud {
    /**
     * Just above the default 20, so a player with normal health keeps the vanilla hearts.
     */
    private static final float CUSTOM_HEALTH_THRESHOLD = 20.5F;
    private static final ResourceLocation EXPERIENCE_BAR_BACKGROUND_SPRITE = ResourceLocation.withDefaultNamespace("hud/experience_bar_background");
    private static final ResourceLocation EXPERIENCE_BAR_PROGRESS_SPRITE = ResourceLocation.withDefaultNamespace("hud/experience_bar_progress");
    private static final int XP_BAR_WIDTH = 182;
    private static final int XP_BAR_HEIGHT = 5;

    /**
     * Last target values received while spectating; they stay until setSpectatedHealth is called
     * again, and a max of 0 turns the spectator bar off.
     */
    private static float spectatedHealth;
    private static float spectatedMaxHealth;
    private static float spectatedAbsorption;

    private UpGunHealthHud() {
    }

    @SubscribeEvent
    public static void hideVanillaHudParts(RenderGuiLayerEvent.Pre event) {
        if (!shouldRenderCustomHealth())
            return;

        if (VanillaGuiLayers.PLAYER_HEALTH.equals(event.getName())
                || VanillaGuiLayers.FOOD_LEVEL.equals(event.getName())
                || VanillaGuiLayers.EXPERIENCE_LEVEL.equals(event.getName())
                || VanillaGuiLayers.CONTEXTUAL_INFO_BAR_BACKGROUND.equals(event.getName())
                || VanillaGuiLayers.CONTEXTUAL_INFO_BAR.equals(event.getName())) {
            // Cancelling a Pre layer event skips that layer for this frame.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void renderHealthBar(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || !shouldRenderCustomHealth())
            return;

        GuiGraphics graphics = event.getGuiGraphics();
        UpGunHudSettings.Panel settings = UpGunHudSettings.health();
        // Offsets are added in unscaled GUI pixels before scaling, so the bar grows from its
        // top-left corner.
        int x = (graphics.guiWidth() - XP_BAR_WIDTH) / 2 + settings.x();
        int y = graphics.guiHeight() - 24 - XP_BAR_HEIGHT + settings.y();
        boolean spectatingTarget = player.isSpectator() && spectatedMaxHealth > 0.0F;
        // At least 1, so the ratios below never divide by zero.
        float maxHealth = Math.max(1.0F, spectatingTarget ? spectatedMaxHealth : player.getMaxHealth());
        float health = Mth.clamp(spectatingTarget ? spectatedHealth : player.getHealth(), 0.0F, maxHealth);
        float absorption = Math.max(0.0F, spectatingTarget ? spectatedAbsorption : player.getAbsorptionAmount());
        // Ratios map onto 183 steps; e.g. health 15 of 30 gives round(91.5) = 92 pixels.
        int fill = Math.round((health / maxHealth) * (XP_BAR_WIDTH + 1));
        // Absorption 10 of 30 gives 61 pixels, and totalFill for 15 + 10 gives round(152.5) = 153.
        int shieldFill = Math.round((Math.min(absorption, maxHealth) / maxHealth) * (XP_BAR_WIDTH + 1));
        int totalFill = Math.round((Math.min(maxHealth, health + absorption) / maxHealth) * (XP_BAR_WIDTH + 1));

        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(settings.scale(), settings.scale());
        graphics.blitSprite(
                RenderPipelines.GUI_TEXTURED,
                EXPERIENCE_BAR_BACKGROUND_SPRITE,
                0,
                0,
                XP_BAR_WIDTH,
                XP_BAR_HEIGHT);

        if (fill > 0) {
            // Draws only the leftmost fill pixels of the progress sprite, which is treated as 183
            // wide, capped at the 182-pixel bar.
            graphics.blitSprite(
                    RenderPipelines.GUI_TEXTURED,
                    EXPERIENCE_BAR_PROGRESS_SPRITE,
                    XP_BAR_WIDTH + 1,
                    XP_BAR_HEIGHT,
                    0,
                    0,
                    0,
                    0,
                    Math.min(fill, XP_BAR_WIDTH),
                    XP_BAR_HEIGHT);
        }

        if (shieldFill > 0) {
            // The shield ends where health plus absorption ends, so in the example it covers 92 to
            // 153, right after the health fill; with 25 + 10 of 30 it is pinned to 121 to 182 and
            // covers the end of the health fill.
            int shieldEnd = Math.min(totalFill, XP_BAR_WIDTH);
            int shieldStart = Math.max(0, shieldEnd - shieldFill);
            if (shieldEnd > shieldStart)
                graphics.fill(shieldStart, 0, shieldEnd, XP_BAR_HEIGHT, 0xDDFFD43B);
        }

        // 91 is half the bar width, so the number is centred over the bar, 11 pixels above it, in
        // scaled space.
        renderHealthLevel(graphics, minecraft, Math.round(health + absorption), 91, -11);
        graphics.pose().popMatrix();
    }

    /**
     * The hidden-GUI option turns off both the bar and the cancelling of vanilla layers.
     */
    private static boolean shouldRenderCustomHealth() {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        return player != null
                && !minecraft.options.hideGui
                && ((!player.isSpectator() && player.getMaxHealth() > CUSTOM_HEALTH_THRESHOLD)
                        || (player.isSpectator() && spectatedMaxHealth > 0.0F));
    }

    public static void setSpectatedHealth(float health, float maxHealth, float absorption) {
        // Negative inputs are clamped to 0.
        spectatedHealth = Math.max(0.0F, health);
        spectatedMaxHealth = Math.max(0.0F, maxHealth);
        spectatedAbsorption = Math.max(0.0F, absorption);
    }

    private static void renderHealthLevel(GuiGraphics graphics, Minecraft minecraft, int health, int centerX, int y) {
        Component component = Component.literal(Integer.toString(Math.max(0, health)));
        int x = centerX - minecraft.font.width(component) / 2;
        // Four black copies offset by one pixel give the text an outline; the green pass must come
        // last to stay on top.
        graphics.drawString(minecraft.font, component, x + 1, y, 0xFF000000, false);
        graphics.drawString(minecraft.font, component, x - 1, y, 0xFF000000, false);
        graphics.drawString(minecraft.font, component, x, y + 1, 0xFF000000, false);
        graphics.drawString(minecraft.font, component, x, y - 1, 0xFF000000, false);
        graphics.drawString(minecraft.font, component, x, y, 0xFF80FF20, false);
    }
}
