/*
 * Handles the gun mod on the client side: it registers the mod's key bindings, turns their presses
 * on each client tick into payloads for the server, and draws the control, ability, spectator and
 * combat overlay panels. The server pushes state in through the public setters: the ability mask
 * and cooldowns, the spectator mode and target, the combat overlay text, and zoom permission. That
 * state is kept in static fields that the render handlers read every frame. A zoom request is sent
 * to the server only when the key state changes, and zoom is eased in only after the server allows
 * it. The FOV handler then interpolates that progress between ticks.
 */
package net.mcreator.upgun.client;

import java.util.Locale;

import net.mcreator.upgun.client.screens.UpGunHudEditorScreen;
import net.mcreator.upgun.init.UpGunModItems;
import net.mcreator.upgun.network.AbilityPayload;
import net.mcreator.upgun.network.KnifeSwingPayload;
import net.mcreator.upgun.network.ReloadPayload;
import net.mcreator.upgun.network.SpectatorControlPayload;
import net.mcreator.upgun.network.ZoomPayload;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Every handler here is static and subscribed only on the client distribution, so the fields below
 * are shared process-wide by the tick, input and render events.
 */
@EventBusSubscriber(Dist.CLIENT)
public class UpGunModKeyMappings {
    private static final KeyMapping RELOAD = new KeyMapping("key.up_gun.reload", GLFW.GLFW_KEY_R, "key.categories.up_gun");
    private static final KeyMapping ZOOM = new KeyMapping("key.up_gun.zoom", GLFW.GLFW_KEY_LEFT_ALT, "key.categories.up_gun");
    private static final KeyMapping EDIT_HUD = new KeyMapping("key.up_gun.edit_hud", GLFW.GLFW_KEY_H, "key.categories.up_gun");
    private static final KeyMapping SPECTATOR_PREVIOUS = new KeyMapping("key.up_gun.spectator_previous", GLFW.GLFW_KEY_LEFT, "key.categories.up_gun");
    private static final KeyMapping SPECTATOR_NEXT = new KeyMapping("key.up_gun.spectator_next", GLFW.GLFW_KEY_RIGHT, "key.categories.up_gun");
    private static final KeyMapping SPECTATOR_FREE = new KeyMapping("key.up_gun.spectator_free", GLFW.GLFW_KEY_UP, "key.categories.up_gun");
    /**
     * Index i of this array is ability slot i + 1 and nibble i of abilityMask. Its length of nine
     * fixes the size of the cooldown arrays and the number of slots decoded. The first five
     * default to Z through B and the rest start unbound.
     */
    private static final KeyMapping[] SKILLS = new KeyMapping[]{
            new KeyMapping("key.up_gun.skill_1", GLFW.GLFW_KEY_Z, "key.categories.up_gun"),
            new KeyMapping("key.up_gun.skill_2", GLFW.GLFW_KEY_X, "key.categories.up_gun"),
            new KeyMapping("key.up_gun.skill_3", GLFW.GLFW_KEY_C, "key.categories.up_gun"),
            new KeyMapping("key.up_gun.skill_4", GLFW.GLFW_KEY_V, "key.categories.up_gun"),
            new KeyMapping("key.up_gun.skill_5", GLFW.GLFW_KEY_B, "key.categories.up_gun"),
            new KeyMapping("key.up_gun.skill_6", GLFW.GLFW_KEY_UNKNOWN, "key.categories.up_gun"),
            new KeyMapping("key.up_gun.skill_7", GLFW.GLFW_KEY_UNKNOWN, "key.categories.up_gun"),
            new KeyMapping("key.up_gun.skill_8", GLFW.GLFW_KEY_UNKNOWN, "key.categories.up_gun"),
            new KeyMapping("key.up_gun.skill_9", GLFW.GLFW_KEY_UNKNOWN, "key.categories.up_gun")
    };

    private static boolean lastZooming;
    /**
     * Holds the last zoom request sent, so that a ZoomPayload goes out only when the request
     * flips.
     */
    private static boolean lastRequestedZoom;
    /**
     * The progress from the previous tick, kept so onViewportFov can interpolate smoothly between
     * ticks.
     */
    private static float previousZoomProgress;
    /**
     * Zoom progress, which ranges from 0 to 1 and is advanced once per client tick.
     */
    private static float zoomProgress;
    private static boolean serverZoomAllowed;
    private static long abilityMask;
    private static boolean upGunHudActive;
    /**
     * Once setAbilityHud has run, both cooldown arrays hold exactly SKILLS.length entries, which
     * cooldownProgress relies on.
     */
    private static int[] abilityCooldownRemaining = new int[SKILLS.length];
    private static int[] abilityCooldownTotals = new int[SKILLS.length];
    /**
     * The client game time at which the cooldowns were received; the remaining ticks are counted
     * down locally from this point.
     */
    private static long abilityCooldownSyncTick;
    /**
     * Clamped to 0..3. Mode 0 means playing normally. Mode 1 lists previous, next and free camera,
     * mode 2 lists only previous and next, and mode 3 shows the respawn lock message.
     */
    private static int spectatorMode;
    private static String spectatorTargetName = "";
    private static String spectatorTargetTeam = "";
    private static String combatOverlayTitle = "";
    private static String combatOverlaySubtitle = "";
    /**
     * A wall-clock deadline in milliseconds, not a count of game ticks.
     */
    private static long combatOverlayUntil;

    /**
     * Each mapping declared above has to be registered here to appear in the controls screen and
     * receive input.
     */
    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(RELOAD);
        event.register(ZOOM);
        event.register(EDIT_HUD);
        event.register(SPECTATOR_PREVIOUS);
        event.register(SPECTATOR_NEXT);
        event.register(SPECTATOR_FREE);
        for (KeyMapping skill : SKILLS) {
            event.register(skill);
        }
    }

    /**
     * Each key is drained with a while loop, so several presses queued within one tick each send
     * their own payload. Presses that are blocked are still consumed and discarded rather than
     * replayed later.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        while (EDIT_HUD.consumeClick()) {
            if (minecraft.screen == null) {
                UpGunHudEditorScreen.open();
            }
        }
        // Reload and skills are suppressed while spectating, but an open screen does not block
        // them.
        while (RELOAD.consumeClick()) {
            if (spectatorMode == 0) {
                ClientPacketDistributor.sendToServer(ReloadPayload.INSTANCE);
            }
        }
        // The spectator keys send -1 for previous, 1 for next and 0 for free camera, whatever the
        // spectator mode; they are ignored only while a screen is open.
        while (SPECTATOR_PREVIOUS.consumeClick()) {
            if (minecraft.screen == null) {
                ClientPacketDistributor.sendToServer(new SpectatorControlPayload(-1));
            }
        }
        while (SPECTATOR_NEXT.consumeClick()) {
            if (minecraft.screen == null) {
                ClientPacketDistributor.sendToServer(new SpectatorControlPayload(1));
            }
        }
        while (SPECTATOR_FREE.consumeClick()) {
            if (minecraft.screen == null) {
                ClientPacketDistributor.sendToServer(new SpectatorControlPayload(0));
            }
        }
        // Slot numbers sent to the server are 1-based, so SKILLS[0] sends AbilityPayload(1).
        for (int i = 0; i < SKILLS.length; i++) {
            while (SKILLS[i].consumeClick()) {
                if (spectatorMode == 0) {
                    ClientPacketDistributor.sendToServer(new AbilityPayload(i + 1));
                }
            }
        }
        // Holding zoom for twenty ticks sends one true payload when it starts and one false
        // payload on release, not one payload per tick.
        boolean requestedZoom = wantsZoom(minecraft);
        if (requestedZoom != lastRequestedZoom) {
            lastRequestedZoom = requestedZoom;
            ClientPacketDistributor.sendToServer(new ZoomPayload(requestedZoom));
        }

        // Zooming in steps by 0.28 per tick: 0, 0.28, 0.56, 0.84, 1.0, which takes four ticks.
        // Zooming out from 1 steps by 0.36: 0.64, 0.28, 0, which takes three ticks.
        boolean zooming = requestedZoom && serverZoomAllowed;
        // The previous value must be saved before stepping, or the interpolation in onViewportFov
        // would see no change.
        previousZoomProgress = zoomProgress;
        float target = zooming ? 1.0F : 0.0F;
        float step = zooming ? 0.28F : 0.36F;
        if (zoomProgress < target) {
            zoomProgress = Math.min(target, zoomProgress + step);
        } else if (zoomProgress > target) {
            zoomProgress = Math.max(target, zoomProgress - step);
        }
        if (zooming != lastZooming) {
            lastZooming = zooming;
        }
    }

    /**
     * With the knife in the main hand, the vanilla attack is cancelled and replaced by a
     * KnifeSwingPayload. Any other held item attacks normally.
     */
    @SubscribeEvent
    public static void onAttackInput(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (event.isAttack() && minecraft.player != null && minecraft.player.getMainHandItem().is(UpGunModItems.KNIFE.get())) {
            event.setCanceled(true);
            ClientPacketDistributor.sendToServer(KnifeSwingPayload.INSTANCE);
        }
    }

    /**
     * The tick progress is interpolated by the partial tick. At full zoom the multiplier is 0.45,
     * so an FOV of 70 becomes 31.5. Values near zero leave the FOV untouched.
     */
    @SubscribeEvent
    public static void onViewportFov(ViewportEvent.ComputeFov event) {
        float progress = Mth.lerp((float) event.getPartialTick(), previousZoomProgress, zoomProgress);
        if (progress <= 0.001F) {
            return;
        }
        float multiplier = 1.0F - 0.55F * progress;
        event.setFOV(event.getFOV() * multiplier);
    }

    @SubscribeEvent
    public static void onRenderHud(RenderGuiEvent.Post event) {
        // The ability panels are drawn first, so the combat overlay lands on top of them.
        renderAbilityHud(event);
        renderCombatOverlay(event);
    }

    /**
     * Nothing is drawn without a player, with the GUI hidden, after the deadline or with a blank
     * title. The box is padded 12 px on each side of the wider line. With y = 80, the box spans
     * 70..97 for a title alone, or 70..109 when a subtitle is drawn at y + 14.
     */
    private static void renderCombatOverlay(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.options.hideGui || System.currentTimeMillis() >= combatOverlayUntil || combatOverlayTitle.isBlank()) {
            return;
        }
        int centerX = event.getGuiGraphics().guiWidth() / 2;
        // The overlay sits a third of the way down the screen, but never higher than 34 px.
        int y = Math.max(34, event.getGuiGraphics().guiHeight() / 3);
        int titleWidth = minecraft.font.width(combatOverlayTitle);
        int subtitleWidth = minecraft.font.width(combatOverlaySubtitle);
        int width = Math.max(titleWidth, subtitleWidth) + 24;
        event.getGuiGraphics().fill(centerX - width / 2, y - 10, centerX + width / 2, y + (combatOverlaySubtitle.isBlank() ? 17 : 29), 0xAA080808);
        event.getGuiGraphics().drawCenteredString(minecraft.font, Component.literal(combatOverlayTitle), centerX, y, 0xFFFFD54F);
        if (!combatOverlaySubtitle.isBlank()) {
            event.getGuiGraphics().drawCenteredString(minecraft.font, Component.literal(combatOverlaySubtitle), centerX, y + 14, 0xFFFFFFFF);
        }
    }

    /**
     * The checks run in order: hidden, then spectating (which replaces everything), then the core
     * controls, which show even when the mask is 0, and finally the ability list.
     */
    private static void renderAbilityHud(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.options.hideGui || !upGunHudActive) {
            return;
        }

        if (spectatorMode > 0) {
            renderSpectatorHud(event, minecraft);
            return;
        }

        renderCoreControls(event, minecraft);
        if (abilityMask == 0L) {
            return;
        }

        // The visible rows are counted first, because the panel's height and vertical anchor
        // depend on the number of rows.
        int visible = 0;
        for (int slot = 1; slot <= SKILLS.length; slot++) {
            if (abilityNameForSlot(slot) != null) {
                visible++;
            }
        }
        if (visible <= 0) {
            return;
        }

        // The panel is at least 72 px wide and widens to fit the longest "key : name" line. It
        // sits at the left edge, shifted and scaled by the abilities panel settings.
        int x = 6;
        int y = hudY(event, visible);
        int width = 72;
        for (int slot = 1; slot <= SKILLS.length; slot++) {
            String abilityName = abilityNameForSlot(slot);
            if (abilityName != null) {
                String line = SKILLS[slot - 1].getTranslatedKeyMessage().getString() + " : " + abilityName;
                width = Math.max(width, minecraft.font.width(line));
            }
        }
        UpGunHudSettings.Panel settings = UpGunHudSettings.abilities();
        // The push and pop keep this translation and scale from leaking into later HUD drawing.
        event.getGuiGraphics().pose().pushMatrix();
        event.getGuiGraphics().pose().translate(x + settings.x(), y + settings.y());
        event.getGuiGraphics().pose().scale(settings.scale(), settings.scale());
        // Each row is 16 px high, with the label at its top and a 4 px cooldown bar at 10..14.
        int rowHeight = 16;
        event.getGuiGraphics().fill(-3, -3, width + 7, visible * rowHeight + 3, 0x66000000);
        int row = 0;
        for (int slot = 1; slot <= SKILLS.length; slot++) {
            String abilityName = abilityNameForSlot(slot);
            if (abilityName == null) {
                continue;
            }
            String key = SKILLS[slot - 1].getTranslatedKeyMessage().getString();
            int rowY = row * rowHeight;
            event.getGuiGraphics().drawString(minecraft.font, Component.literal(key), 0, rowY, 0xFFFFD54F, true);
            event.getGuiGraphics().drawString(minecraft.font, Component.literal(" : " + abilityName), minecraft.font.width(key), rowY, 0xFFFFFFFF, true);

            // A progress of 1 means the skill is ready and gives a full grey bar. With a width of
            // 72 and a progress of 0.5, 36 px are filled.
            float progress = cooldownProgress(slot, minecraft);
            int filled = Mth.clamp(Math.round(width * progress), 0, width);
            event.getGuiGraphics().fill(0, rowY + 10, width, rowY + 14, 0xDD080808);
            if (filled > 0) {
                event.getGuiGraphics().fill(0, rowY + 10, filled, rowY + 14, 0xFF8A8A8A);
            }
            row++;
        }
        event.getGuiGraphics().pose().popMatrix();
    }

    /**
     * The caller only invokes this for modes 1 to 3. Modes 1 and 2 get a key list, and mode 3 has
     * no rows, so it shows the lock message instead. The target line is always drawn, centred 48
     * px above the bottom of the screen.
     */
    private static void renderSpectatorHud(RenderGuiEvent.Post event, Minecraft minecraft) {
        boolean french = isFrench();
        String[][] rows = switch (spectatorMode) {
            case 1 -> new String[][]{{SPECTATOR_PREVIOUS.getTranslatedKeyMessage().getString(), french ? "Joueur precedent" : "Previous player"},
                    {SPECTATOR_NEXT.getTranslatedKeyMessage().getString(), french ? "Joueur suivant" : "Next player"},
                    {SPECTATOR_FREE.getTranslatedKeyMessage().getString(), french ? "Camera libre" : "Free camera"}};
            case 2 -> new String[][]{{SPECTATOR_PREVIOUS.getTranslatedKeyMessage().getString(), french ? "Joueur precedent" : "Previous player"},
                    {SPECTATOR_NEXT.getTranslatedKeyMessage().getString(), french ? "Joueur suivant" : "Next player"}};
            default -> new String[0][];
        };
        // This panel reuses the abilities panel settings, so it appears where the ability list
        // would otherwise be.
        UpGunHudSettings.Panel settings = UpGunHudSettings.abilities();
        if (rows.length > 0) {
            int width = 90;
            for (String[] row : rows) {
                width = Math.max(width, minecraft.font.width(row[0] + " : " + row[1]));
            }
            int x = 6;
            int y = hudY(event, rows.length);
            event.getGuiGraphics().pose().pushMatrix();
            event.getGuiGraphics().pose().translate(x + settings.x(), y + settings.y());
            event.getGuiGraphics().pose().scale(settings.scale(), settings.scale());
            event.getGuiGraphics().fill(-3, -3, width + 7, rows.length * 11 + 3, 0x66000000);
            for (int i = 0; i < rows.length; i++) {
                String key = rows[i][0];
                event.getGuiGraphics().drawString(minecraft.font, Component.literal(key), 0, i * 11, 0xFFFFD54F, true);
                event.getGuiGraphics().drawString(minecraft.font, Component.literal(" : " + rows[i][1]), minecraft.font.width(key), i * 11, 0xFFFFFFFF, true);
            }
            event.getGuiGraphics().pose().popMatrix();
        } else if (spectatorMode == 3) {
            String locked = french ? "Vue verrouillee pendant le respawn" : "View locked during respawn";
            int x = 6;
            int y = hudY(event, 1);
            event.getGuiGraphics().pose().pushMatrix();
            event.getGuiGraphics().pose().translate(x + settings.x(), y + settings.y());
            event.getGuiGraphics().pose().scale(settings.scale(), settings.scale());
            event.getGuiGraphics().fill(-3, -3, minecraft.font.width(locked) + 7, 14, 0x66000000);
            event.getGuiGraphics().drawString(minecraft.font, Component.literal(locked), 0, 0, 0xFFFFA94D, true);
            event.getGuiGraphics().pose().popMatrix();
        }

        // The team suffix is added only when both the name and the team are non-blank. With no
        // name, mode 1 shows a free spectator label and every other mode shows a no-target label.
        String target = spectatorTargetName;
        if (!spectatorTargetTeam.isBlank() && !target.isBlank()) {
            target = target + " (" + spectatorTargetTeam + ")";
        }
        if (target.isBlank()) {
            target = spectatorMode == 1 ? (french ? "Spectateur libre" : "Free spectator") : (french ? "Aucune cible disponible" : "No target available");
        }
        int targetWidth = minecraft.font.width(target);
        int targetX = (event.getGuiGraphics().guiWidth() - targetWidth) / 2;
        int targetY = event.getGuiGraphics().guiHeight() - 48;
        event.getGuiGraphics().fill(targetX - 5, targetY - 3, targetX + targetWidth + 5, targetY + 12, 0x99000000);
        event.getGuiGraphics().drawString(minecraft.font, Component.literal(target), targetX, targetY, 0xFFFFD54F, true);
    }

    /**
     * The panel is right-aligned 10 px from the screen edge, and the Shoot label uses the vanilla
     * use key. Its width starts at 0, so it is exactly as wide as its longest line.
     */
    private static void renderCoreControls(RenderGuiEvent.Post event, Minecraft minecraft) {
        boolean french = isFrench();
        String[][] rows = new String[][]{
                {minecraft.options.keyUse.getTranslatedKeyMessage().getString(), french ? "Tir" : "Shoot"},
                {ZOOM.getTranslatedKeyMessage().getString(), french ? "Viseur" : "Scope"},
                {RELOAD.getTranslatedKeyMessage().getString(), french ? "Recharge" : "Reload"}
        };
        int width = 0;
        for (String[] row : rows) {
            width = Math.max(width, minecraft.font.width(row[0] + " : " + row[1]));
        }
        int x = event.getGuiGraphics().guiWidth() - width - 10;
        int y = hudY(event, rows.length);
        UpGunHudSettings.Panel settings = UpGunHudSettings.controls();
        event.getGuiGraphics().pose().pushMatrix();
        event.getGuiGraphics().pose().translate(x + settings.x(), y + settings.y());
        event.getGuiGraphics().pose().scale(settings.scale(), settings.scale());
        event.getGuiGraphics().fill(-3, -3, width + 7, rows.length * 11 + 3, 0x66000000);
        for (int i = 0; i < rows.length; i++) {
            String key = rows[i][0];
            event.getGuiGraphics().drawString(minecraft.font, Component.literal(key), 0, i * 11, 0xFFFFD54F, true);
            event.getGuiGraphics().drawString(minecraft.font, Component.literal(" : " + rows[i][1]), minecraft.font.width(key), i * 11, 0xFFFFFFFF, true);
        }
        event.getGuiGraphics().pose().popMatrix();
    }

    /**
     * The panel is anchored 42 px plus 11 px per row above the bottom, but never higher than 6 px.
     * For a screen height of 240 and three rows, 240 - 42 - 33 gives 165.
     */
    private static int hudY(RenderGuiEvent.Post event, int rows) {
        return Math.max(6, event.getGuiGraphics().guiHeight() - 42 - rows * 11);
    }

    /**
     * Called with state from the server. Recording the sync tick lets cooldown bars keep filling
     * locally between updates.
     */
    public static void setAbilityHud(long mask, int[] remainingTicks, int[] totalTicks) {
        // A negative mask hides the HUD completely.
        upGunHudActive = mask >= 0L;

        // Inactive skill slots are represented by empty 0000 nibbles.
        abilityMask = Math.max(0L, mask);
        // Copying to a fixed length means arrays of any length are safe: extra entries are dropped
        // and missing ones become zero.
        abilityCooldownRemaining = normalizedCooldowns(remainingTicks);
        abilityCooldownTotals = normalizedCooldowns(totalTicks);
        Minecraft minecraft = Minecraft.getInstance();
        // With no level loaded, the sync tick is 0.
        abilityCooldownSyncTick = minecraft.level == null ? 0L : minecraft.level.getGameTime();
    }

    /**
     * The mode is clamped, so 7 becomes 3 and -1 becomes 0. Null names become empty, and the
     * health values are passed straight to UpGunHealthHud.
     */
    public static void setSpectatorHud(int mode, String targetName, String teamName, float health, float maxHealth, float absorption) {
        spectatorMode = Math.max(0, Math.min(3, mode));
        spectatorTargetName = targetName == null ? "" : targetName;
        spectatorTargetTeam = teamName == null ? "" : teamName;
        UpGunHealthHud.setSpectatedHealth(health, maxHealth, absorption);
    }

    /**
     * Ticks are converted at 50 ms each, so 40 ticks show the overlay for 2000 ms. A negative
     * duration counts as zero, which gives a deadline of now, so the overlay is not shown.
     */
    public static void setCombatOverlay(String title, String subtitle, int durationTicks) {
        combatOverlayTitle = title == null ? "" : title;
        combatOverlaySubtitle = subtitle == null ? "" : subtitle;
        combatOverlayUntil = System.currentTimeMillis() + Math.max(0, durationTicks) * 50L;
    }

    /**
     * The result always has SKILLS.length entries, and a null input yields all zeros, which reads
     * as ready.
     */
    private static int[] normalizedCooldowns(int[] values) {
        int[] result = new int[SKILLS.length];
        if (values != null) {
            System.arraycopy(values, 0, result, 0, Math.min(values.length, result.length));
        }
        return result;
    }

    /**
     * Returns the fraction of the cooldown that has elapsed. For example, with a total of 100 and
     * 60 remaining at sync, 20 ticks later 40 remain and the progress is 0.6. A zero total or zero
     * remaining means ready. Without a level, no time is counted as elapsed.
     */
    private static float cooldownProgress(int slot, Minecraft minecraft) {
        int index = slot - 1;
        if (index < 0 || index >= abilityCooldownRemaining.length) {
            return 1.0F;
        }
        int total = abilityCooldownTotals[index];
        int remainingAtSync = abilityCooldownRemaining[index];
        if (total <= 0 || remainingAtSync <= 0) {
            return 1.0F;
        }
        long currentTick = minecraft.level == null ? abilityCooldownSyncTick : minecraft.level.getGameTime();
        long elapsed = Math.max(0L, currentTick - abilityCooldownSyncTick);
        float remaining = Math.max(0.0F, remainingAtSync - elapsed);
        return Mth.clamp(1.0F - remaining / total, 0.0F, 1.0F);
    }

    /**
     * The stored flag is read on the next client tick, where it decides whether the easing target
     * is 1 or 0.
     */
    public static void setServerZoomState(boolean allowed, boolean active) {
        // Zoom is only applied once the server allows it.
        serverZoomAllowed = allowed;
    }

    /**
     * Slot 3 shifts right by 8 bits. With a mask of 0x361, slot 1 is code 1 (charged shot), slot 2
     * is code 6 (Dash) and slot 3 is code 3 (grapple). Codes 0 and 10 to 15 return null, so those
     * slots are skipped.
     */
    private static String abilityNameForSlot(int slot) {
        // Each slot holds a 4-bit ability code in the mask.
        int code = (int) ((abilityMask >> ((slot - 1) * 4)) & 0xF);
        boolean french = isFrench();
        return switch (code) {
            case 1 -> french ? "Tir charge" : "Charged shot";
            case 2 -> "Clone";
            case 3 -> french ? "Grappin" : "Grapple";
            case 4 -> french ? "Regard percant" : "Piercing gaze";
            case 5 -> french ? "Boost local" : "Local boost";
            case 6 -> "Dash";
            case 7 -> french ? "Glissade" : "Slide";
            case 8 -> "Flash";
            case 9 -> "Slam";
            default -> null;
        };
    }

    /**
     * Any selected language code starting with "fr", such as fr_fr or fr_ca, gives the French
     * labels; every other language gets English.
     */
    private static boolean isFrench() {
        String language = Minecraft.getInstance().getLanguageManager().getSelected();
        return language != null && language.toLowerCase(Locale.ROOT).startsWith("fr");
    }

    /**
     * Zoom is wanted only while the key is held, no screen is open and the main hand holds the gun
     * or laser item. Opening a screen therefore ends the request on the next tick.
     */
    private static boolean wantsZoom(Minecraft minecraft) {
        if (minecraft.player == null || minecraft.screen != null || !ZOOM.isDown()) {
            return false;
        }
        ItemStack stack = minecraft.player.getMainHandItem();
        return stack.is(UpGunModItems.GUNITEM.get()) || stack.is(UpGunModItems.LASER.get());
    }
}
