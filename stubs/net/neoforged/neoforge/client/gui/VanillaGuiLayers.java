// Stand-in for the game's VanillaGuiLayers: only what Up Gun calls (see README, stubs/).
package net.neoforged.neoforge.client.gui;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** Ids of the vanilla HUD layers, posted in ORDER by the client's HUD pass. */
public final class VanillaGuiLayers {
    public static final ResourceLocation PLAYER_HEALTH = ResourceLocation.withDefaultNamespace("player_health");
    public static final ResourceLocation FOOD_LEVEL = ResourceLocation.withDefaultNamespace("food_level");
    public static final ResourceLocation CONTEXTUAL_INFO_BAR_BACKGROUND = ResourceLocation.withDefaultNamespace("contextual_info_bar_background");
    public static final ResourceLocation CONTEXTUAL_INFO_BAR = ResourceLocation.withDefaultNamespace("contextual_info_bar");
    public static final ResourceLocation EXPERIENCE_LEVEL = ResourceLocation.withDefaultNamespace("experience_level");
    public static final List<ResourceLocation> ORDER = List.of(PLAYER_HEALTH, FOOD_LEVEL, CONTEXTUAL_INFO_BAR_BACKGROUND, CONTEXTUAL_INFO_BAR, EXPERIENCE_LEVEL);

    private VanillaGuiLayers() {
    }
}
