/*
 * Shows a non-pausing client screen of upgrade offer cards with colours and icons. Clicking a card
 * sends an UpgradeChoicePayload with that offer's slot and closes the screen. While reserve
 * charges remain, a strip under each card sends a ReserveUpgradePayload instead, zeroes the local
 * charge count and keeps the screen open. Card rectangles are rebuilt by layoutCards on every
 * render into the shared bounds list, which mouseClicked reads, so clicks hit the layout of the
 * last drawn frame. Colours and fallback icons come from a category inferred from substrings of
 * the offer id.
 */
package net.mcreator.upgun.client.screens;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.mcreator.upgun.network.ReserveUpgradePayload;
import net.mcreator.upgun.network.UpgradeChoicePayload;
import net.mcreator.upgun.network.UpgradeOffersPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public class UpGunUpgradeChoiceScreen extends Screen {
	private static final int CARD_WIDTH = 118;
	private static final int CARD_HEIGHT = 168;
	/**
	 * Compact height and gap apply once there are four or more offers, so more cards fit across
	 * the screen.
	 */
	private static final int COMPACT_CARD_HEIGHT = 158;
	private static final int CARD_GAP = 16;
	private static final int COMPACT_CARD_GAP = 10;
	/**
	 * ARGB colours; the background alpha of 0xaa leaves the scene behind partly visible.
	 */
	private static final int BG = 0xaa11100c;
	private static final int CARD = 0xff10100e;
	private static final int CARD_HOVER = 0xff1b1a16;
	private static final int BORDER = 0xff776f59;
	private static final int GOLD = 0xffffd11a;
	private static final int TEXT = 0xffffffff;
	private static final int SUBTEXT = 0xffe8e0d0;
	private static final float CARD_TEXT_SCALE = 0.75F;
	private static final float LEVEL_TEXT_SCALE = 0.80F;
	private static final String ICON_PATH = "textures/gui/upgrade_icons/";

	private final List<UpgradeOffersPayload.Offer> offers;
	/**
	 * Holds one entry per offer at the same index and is refilled on each render, so it stays
	 * empty until the first frame and clicks before then fall through to super.
	 */
	private final List<CardBounds> bounds = new ArrayList<>();
	/**
	 * A reserve click sets this to 0, which hides every lock strip and the hint line and disables
	 * reserve clicks.
	 */
	private int reserveCharges;
	/**
	 * Set on the first card choice so a second click cannot send another UpgradeChoicePayload.
	 */
	private boolean picked;

	public UpGunUpgradeChoiceScreen(List<UpgradeOffersPayload.Offer> offers, int reserveCharges) {
		super(Component.literal("Up Gun upgrades"));
		// List.copyOf gives an unmodifiable copy and throws NullPointerException on a null list or
		// element.
		this.offers = List.copyOf(offers);
		this.reserveCharges = reserveCharges;
	}

	public static void open(List<UpgradeOffersPayload.Offer> offers, int reserveCharges) {
		Minecraft minecraft = Minecraft.getInstance();
		// Opens nothing without a local player or with no offers, so the screen never shows zero
		// cards.
		if (minecraft.player != null && offers != null && !offers.isEmpty())
			minecraft.setScreen(new UpGunUpgradeChoiceScreen(offers, reserveCharges));
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		graphics.fill(0, 0, this.width, this.height, BG);
		graphics.drawCenteredString(this.font, Component.literal("Choisis une amelioration"), this.width / 2, 22, GOLD);
		graphics.drawCenteredString(this.font, Component.literal("Clique sur une carte pour la prochaine manche"), this.width / 2, 36,
				SUBTEXT);
		// Layout is recomputed each frame so a window resize takes effect; index i of bounds
		// always belongs to offer i.
		layoutCards();
		for (int i = 0; i < this.offers.size(); i++)
			renderCard(graphics, this.offers.get(i), this.bounds.get(i), mouseX, mouseY);
		if (this.reserveCharges > 0)
			graphics.drawCenteredString(this.font, Component.literal(
							"Cadenas restants : " + this.reserveCharges + " \u2014 clique sous une carte pour la conserver"), this.width / 2,
					this.height - 18, 0xff88ff88);
		super.render(graphics, mouseX, mouseY, partialTick);
	}

	private void layoutCards() {
		this.bounds.clear();
		int count = this.offers.size();
		int gap = count >= 4 ? COMPACT_CARD_GAP : CARD_GAP;
		int maxTotalWidth = Math.max(180, this.width - 28);
		// Cards shrink to share the usable width, capped at 118, and Math.max(1, count) avoids
		// division by zero. Example: width 400 with 3 offers gives gap 16, maxTotalWidth 372, card
		// width min(118, (372 - 32) / 3 = 113) = 113. The total is 371, so startX is 14. The 180
		// floor on usable width can push cards past the edges of a very narrow screen.
		int cardWidth = Math.min(CARD_WIDTH, (maxTotalWidth - Math.max(0, count - 1) * gap) / Math.max(1, count));
		int cardHeight = count >= 4 ? COMPACT_CARD_HEIGHT : CARD_HEIGHT;
		int totalWidth = count * cardWidth + Math.max(0, count - 1) * gap;
		int startX = (this.width - totalWidth) / 2;
		// Vertically centred plus 8, but never above y 58, so cards stay below the two header
		// lines at 22 and 36.
		int y = Math.max(58, (this.height - cardHeight) / 2 + 8);
		for (int i = 0; i < count; i++)
			this.bounds.add(new CardBounds(startX + i * (cardWidth + gap), y, cardWidth, cardHeight));
	}

	private void renderCard(GuiGraphics graphics, UpgradeOffersPayload.Offer offer, CardBounds card, int mouseX, int mouseY) {
		boolean hover = card.contains(mouseX, mouseY);
		int accent = categoryAccent(offer.id());
		int dark = categoryDark(offer.id());
		int muted = categoryMuted(offer.id());
		// Drop shadow offset 5 right and 6 down, drawn before the card body so the body covers
		// most of it.
		graphics.fill(card.x + 5, card.y + 6, card.x + card.w + 5, card.y + card.h + 6, 0x66000000);
		graphics.fill(card.x, card.y, card.x + card.w, card.y + card.h, hover ? CARD_HOVER : CARD);
		graphics.renderOutline(card.x, card.y, card.w, card.h, hover ? accent : BORDER);
		graphics.renderOutline(card.x + 4, card.y + 4, card.w - 8, card.h - 8, muted);
		renderBackgroundPattern(graphics, card, dark, muted);

		// Icon height is clamped to 58..78: a 168-high card gives 76 and a compact 158-high card
		// gives 66.
		int iconHeight = Math.min(78, Math.max(58, card.h - 92));
		renderIconTexture(graphics, offer.id(), card.x + 16, card.y + 15, card.w - 32, iconHeight);

		int bannerY = card.y + card.h - 66;
		graphics.fill(card.x + 7, bannerY, card.x + card.w - 7, bannerY + 25, accent);
		drawCenteredScaled(graphics, Component.literal(shortTitle(offer.name()).toUpperCase(Locale.ROOT)),
				card.x + card.w / 2.0F, bannerY + 9, TEXT, CARD_TEXT_SCALE);
		// Wrap width is divided by the text scale because lines are drawn at 0.75: a 118-wide card
		// allows round(100 / 0.75) = 133 unscaled font pixels.
		List<String> lines = wrap(offer.description(), Math.round((card.w - 18) / CARD_TEXT_SCALE), 4);
		int textY = bannerY + 34;
		for (String line : lines) {
			drawCenteredScaled(graphics, Component.literal(line), card.x + card.w / 2.0F, textY, SUBTEXT, CARD_TEXT_SCALE);
			textY += 8;
		}
		String level = "Niv. " + offer.level();
		graphics.fill(card.x + 5, card.y + 5, card.x + 35, card.y + 21, 0xcc000000);
		drawScaled(graphics, Component.literal(level), card.x + 9, card.y + 9, accent, LEVEL_TEXT_SCALE);
		if (hover)
			drawCenteredScaled(graphics, Component.literal("Cliquer"), card.x + card.w / 2.0F, card.y + card.h - 11, accent,
					CARD_TEXT_SCALE);
		if (this.reserveCharges > 0) {
			// The lock strip is 12 pixels tall, starting 2 pixels below the card, outside the
			// card's own bounds. mouseClicked tests the same rectangle.
			boolean lockHover = mouseX >= card.x && mouseX < card.x + card.w && mouseY >= card.y + card.h + 2 && mouseY < card.y + card.h + 14;
			graphics.fill(card.x, card.y + card.h + 2, card.x + card.w, card.y + card.h + 14, lockHover ? 0xff356b3d : 0xcc18351e);
			drawCenteredScaled(graphics, Component.literal("[Verrouiller]"), card.x + card.w / 2.0F, card.y + card.h + 5, TEXT,
					CARD_TEXT_SCALE);
		}
	}

	/**
	 * Translating before scaling makes the scale pivot on the given point; push/pop restores the
	 * pose so later draws are unscaled.
	 */
	private void drawCenteredScaled(GuiGraphics graphics, Component text, float centerX, float y, int color, float scale) {
		graphics.pose().pushMatrix();
		graphics.pose().translate(centerX, y);
		graphics.pose().scale(scale, scale);
		graphics.drawCenteredString(this.font, text, 0, 0, color);
		graphics.pose().popMatrix();
	}

	private void drawScaled(GuiGraphics graphics, Component text, float x, float y, int color, float scale) {
		graphics.pose().pushMatrix();
		graphics.pose().translate(x, y);
		graphics.pose().scale(scale, scale);
		graphics.drawString(this.font, text, 0, 0, color, false);
		graphics.pose().popMatrix();
	}

	private void renderBackgroundPattern(GuiGraphics graphics, CardBounds card, int dark, int muted) {
		int size = 18;
		// Offsets of four decorative squares relative to the card corner; the clamps below keep
		// each 18-pixel square at least 8 pixels inside every edge.
		int[][] positions = new int[][] { { 15, 18 }, { card.w - 36, 18 }, { card.w / 2 - 9, 58 }, { card.w - 48, 82 } };
		for (int[] position : positions) {
			int cx = card.x + Math.max(8, Math.min(card.w - size - 8, position[0]));
			int cy = card.y + Math.max(8, Math.min(card.h - size - 8, position[1]));
			// Masking with 0x66ffffff keeps the RGB and limits alpha to the 0x66 bits, then 0x33
			// is ORed in; an opaque 0xff alpha becomes 0x77.
			graphics.fill(cx, cy, cx + size, cy + size, (dark & 0x66ffffff) | 0x33000000);
			graphics.renderOutline(cx, cy, size, size, muted);
		}
	}

	private void renderIconTexture(GuiGraphics graphics, String id, int x, int y, int w, int h) {
		ResourceLocation texture = iconTexture(id);
		// Passing w and h as both drawn size and texture size with UV 0,0 draws the whole texture
		// into the w by h area.
		graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, 0.0F, 0.0F, w, h, w, h);
	}

	private int categoryAccent(String id) {
		return switch (category(id)) {
			case GRENADE -> 0xff2e8b4f;
			case WEAPON -> 0xffffd11a;
			case KNIFE -> 0xffff5ba7;
			case PLAYER -> 0xffdadae2;
		};
	}

	private int categoryDark(String id) {
		return switch (category(id)) {
			case GRENADE -> 0xff102818;
			case WEAPON -> 0xff3d3310;
			case KNIFE -> 0xff311424;
			case PLAYER -> 0xff2c2c32;
		};
	}

	private int categoryMuted(String id) {
		return switch (category(id)) {
			case GRENADE -> 0xff1f5c38;
			case WEAPON -> 0xffb39100;
			case KNIFE -> 0xffa83d71;
			case PLAYER -> 0xff6f6f78;
		};
	}

	private enum Category {
		GRENADE, WEAPON, KNIFE, PLAYER
	}

	/**
	 * Order matters: any id containing "knife" is KNIFE before other checks.
	 * grenade_launcher_upgrade is kept out of GRENADE and matches none of the weapon words, so it
	 * lands in PLAYER. Matching is by substring, so shotgun is WEAPON through "shot", and every
	 * unmatched id falls to PLAYER.
	 */
	private Category category(String id) {
		String lower = id.toLowerCase(Locale.ROOT);
		if (lower.contains("knife"))
			return Category.KNIFE;
		if ((lower.contains("grenade") && !lower.equals("grenade_launcher_upgrade")) || lower.equals("bomb_suit"))
			return Category.GRENADE;
		if (lower.contains("bullet") || lower.contains("shot") || lower.contains("laser") || lower.contains("gun") || lower.contains("rapid")
				|| lower.contains("crit") || lower.contains("magazine") || lower.contains("sniper") || lower.contains("ricochet")
				|| lower.contains("headshot") || lower.contains("homing") || lower.contains("scope") || lower.contains("insurance")
				|| lower.equals("in_my_sights") || lower.equals("aim_ready") || lower.equals("trigger_discipline") || lower.equals(
				"chambered_round") || lower.equals("ghost_ammo") || lower.equals("recoil_motor") || lower.equals("ammo_armor") || lower.equals(
				"glass_cannon"))
			return Category.WEAPON;
		return Category.PLAYER;
	}

	private ResourceLocation iconTexture(String id) {
		return ResourceLocation.fromNamespaceAndPath("up_gun", ICON_PATH + iconId(id) + ".png");
	}

	private String iconId(String id) {
		String lower = id.toLowerCase(Locale.ROOT);
		// Listed ids load a texture named after the lower-cased id. Any other id uses its
		// category's fallback, so an unlisted id containing "grenade" loads grenade_icon.png.
		return switch (lower) {
			case "rapid_fire", "sharp_bullets", "bullet_speed", "laser_sight", "multishot", "explosive_bullets", "bullet_fragments",
					"heavy_bullets", "life_steal", "healing_bullets", "crit_chance", "crit_power", "insurance", "magazine", "sniper",
					"ricochet", "headshot", "homing_bullets", "fire_bullets", "piercing_bullets", "scope", "charged_shot", "in_my_sights",
					"flying_magazine", "shotgun", "laser", "grenade_fragmentation", "grenadeception", "grenade_knockback", "incendiary_grenade",
					"sticky_grenade", "grenade_antigravity", "grenade_reactive", "grenade_smoke", "post_mortem_grenade",
					"grenade_launcher_upgrade", "knife_damage", "knife_speed", "medical_knife", "throwing_knife", "stock_knife", "ice_pick",
					"dash", "dash_impact", "fire_dash", "slide", "grapple", "sharp_grapple", "slam", "clone", "armed_clone", "explosive_clone",
					"voodoo_clone", "teleport_disc", "auto_repair", "regeneration", "health_boost", "reload_pro", "steel_calves", "super_jump",
					"last_flame", "local_boost", "multiplied_boost", "excitement", "helmet", "cooling", "will_to_live", "omniscient",
					"running_rage", "repairer", "reset", "illegal_cleats", "piercing_gaze", "equivalent_exchange", "extra_choice",
					"aim_ready", "red_mark", "glass_cannon", "trigger_discipline", "tactical_slide", "chambered_round", "ghost_ammo",
					"recoil_motor", "remote_detonator", "cryo_grenade", "bomb_suit", "swap_grenade", "grenade_sonar", "double_dash",
					"pendulum_grapple", "dynamic_landing", "air_brake", "clone_swap", "victory_shield", "adaptive_armor", "emergency_extraction",
					"thermal_purge", "ammo_armor", "team_link", "second_chance", "reserve_card", "specialization", "joker", "upgrade_recycling",
					"flash", "cryo_armor", "fire_absorption", "cryo_absorption" -> lower;
			default -> switch (category(lower)) {
				case GRENADE -> "grenade_icon";
				case WEAPON -> "weapon_default";
				case KNIFE -> "knife_default";
				case PLAYER -> "player_default";
			};
		};
	}

	private String shortTitle(String title) {
		// Titles longer than 18 characters are cut to 17 plus ".", keeping them at 18 or fewer.
		return title.length() <= 18 ? title : title.substring(0, 17) + ".";
	}

	/**
	 * Greedy word wrap on whitespace. A word wider than maxWidth still gets a line of its own.
	 * Once maxLines lines are filled, the remaining words are dropped with no ellipsis, and an
	 * empty text yields no lines.
	 */
	private List<String> wrap(String text, int maxWidth, int maxLines) {
		List<String> lines = new ArrayList<>();
		StringBuilder current = new StringBuilder();
		for (String word : text.split("\\s+")) {
			String candidate = current.isEmpty() ? word : current + " " + word;
			if (this.font.width(candidate) <= maxWidth) {
				current.setLength(0);
				current.append(candidate);
			} else {
				if (!current.isEmpty())
					lines.add(current.toString());
				current.setLength(0);
				current.append(word);
				if (lines.size() >= maxLines)
					break;
			}
		}
		if (lines.size() < maxLines && !current.isEmpty())
			lines.add(current.toString());
		if (lines.size() > maxLines)
			return lines.subList(0, maxLines);
		return lines;
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Only the left button is handled, and nothing is sent after a card has been picked.
		if (button == 0 && !this.picked) {
			for (int i = 0; i < this.bounds.size(); i++) {
				CardBounds card = this.bounds.get(i);
				// For each card the lock strip is tested before the card body; reserving neither
				// sets picked nor closes, so a card can still be chosen afterwards.
				if (this.reserveCharges > 0 && mouseX >= card.x && mouseX < card.x + card.w && mouseY >= card.y + card.h + 2 && mouseY < card.y
						+ card.h + 14) {
					ClientPacketDistributor.sendToServer(new ReserveUpgradePayload(this.offers.get(i).slot()));
					this.reserveCharges = 0;
					return true;
				}
				if (card.contains(mouseX, mouseY)) {
					// The flag is set before sending so a repeated click in the same frame cannot
					// send a second choice.
					this.picked = true;
					ClientPacketDistributor.sendToServer(new UpgradeChoicePayload(this.offers.get(i).slot()));
					onClose();
					return true;
				}
			}
		}
		return super.mouseClicked(mouseX, mouseY, button);
	}

	@Override
	public boolean isPauseScreen() {
		// The game keeps running while the choice is open.
		return false;
	}

	private record CardBounds(int x, int y, int w, int h) {
		boolean contains(double mouseX, double mouseY) {
			// Bounds are half-open, so the pixel at x + w or y + h is outside.
			return mouseX >= this.x && mouseX < this.x + this.w && mouseY >= this.y && mouseY < this.y + this.h;
		}
	}
}
