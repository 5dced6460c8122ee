/*
 * Shows end-of-match statistics for a list of player entries, sorted by kills and then by damage
 * dealt, both descending. There are two pages: a personal page with the local player's entry as a
 * scrollable table of rows, and a global leaderboard showing one row per entry, scrolled a whole
 * row at a time. The screen starts on the personal page only when the local player's UUID is among
 * the entries. render draws the headings, then the current page, then the bottom controls.
 * mouseClicked recomputes the same button rectangles that renderControls draws, so the click areas
 * line up with the buttons on screen. Labels switch to French when the selected language code
 * starts with "fr".
 */
package net.mcreator.upgun.client.screens;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.mcreator.upgun.network.MatchStatsPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class UpGunMatchStatsScreen extends Screen {
	private static final int BACKGROUND = 0xD814120E;
	private static final int PANEL = 0xF0181816;
	private static final int PANEL_ALT = 0xF022211D;
	private static final int BORDER = 0xFF776F59;
	private static final int GOLD = 0xFFFFD11A;
	private static final int TEXT = 0xFFF5F1E8;
	private static final int SUBTEXT = 0xFFBDB7AA;
	private static final int GREEN = 0xFF50D878;
	private final List<MatchStatsPayload.Entry> entries;
	/**
	 * Current page; renderPersonal also changes it to GLOBAL when the local player's entry cannot
	 * be found.
	 */
	private Page page;
	/**
	 * Offset of the personal rows in pixels, clamped to the valid range on every render and on
	 * every scroll.
	 */
	private int personalScroll;
	/**
	 * Index of the first leaderboard entry shown; mouseScrolled only keeps it at zero or above,
	 * and renderGlobal enforces the upper bound.
	 */
	private int globalScroll;

	public UpGunMatchStatsScreen(List<MatchStatsPayload.Entry> entries) {
		super(Component.literal("Up Gun statistics"));
		// Ties on kills are ordered by damage: A (5 kills, 80 damage), B (5 kills, 120 damage) and
		// C (7 kills) are stored as C, B, A.
		this.entries = entries.stream().sorted(Comparator.comparingInt(MatchStatsPayload.Entry::kills).reversed()
				.thenComparing(Comparator.comparingDouble(MatchStatsPayload.Entry::damageDealt).reversed())).toList();
		Minecraft minecraft = Minecraft.getInstance();
		boolean hasPersonal = minecraft.player != null
				&& entries.stream().anyMatch(entry -> entry.playerId().equals(minecraft.player.getUUID()));
		this.page = hasPersonal ? Page.PERSONAL : Page.GLOBAL;
	}

	public static void open(List<MatchStatsPayload.Entry> entries) {
		// A null or empty list opens nothing, so the screen is never built without entries.
		if (entries != null && !entries.isEmpty())
			Minecraft.getInstance().setScreen(new UpGunMatchStatsScreen(entries));
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		boolean french = isFrench();
		graphics.fill(0, 0, width, height, BACKGROUND);
		graphics.drawCenteredString(font, Component.literal(french ? "Statistiques de la partie" : "Match statistics"),
				width / 2, 18, GOLD);
		graphics.drawCenteredString(font,
				Component.literal(page == Page.PERSONAL ? french ? "Tes performances" : "Your performance"
						: french ? "Classement des joueurs" : "Player leaderboard"),
				width / 2, 34, SUBTEXT);
		if (page == Page.PERSONAL)
			renderPersonal(graphics, french);
		else
			renderGlobal(graphics, french);
		renderControls(graphics, mouseX, mouseY, french);
		super.render(graphics, mouseX, mouseY, partialTick);
	}

	private void renderPersonal(GuiGraphics graphics, boolean french) {
		MatchStatsPayload.Entry entry = personalEntry();
		// Without a matching entry, for example while the player is null, the panel is skipped for
		// this frame and the next frame draws the leaderboard.
		if (entry == null) {
			page = Page.GLOBAL;
			return;
		}
		// The panel is at most 390 wide and keeps an 18 px margin on each side of narrow windows;
		// the bottom 51 px stay free for the controls.
		int panelWidth = Math.min(390, width - 36);
		int x = (width - panelWidth) / 2;
		int y = 53;
		int bottom = height - 51;
		graphics.fill(x, y, x + panelWidth, bottom, PANEL);
		graphics.renderOutline(x, y, panelWidth, bottom - y, BORDER);
		graphics.drawCenteredString(font, Component.literal(entry.playerName()), width / 2, y + 10, GREEN);

		String[][] rows = {{"K / D / A", entry.kills() + " / " + entry.deaths() + " / " + entry.assists()},
				{french ? "Degats infliges" : "Damage dealt", number(entry.damageDealt())},
				{french ? "PV recuperes" : "HP healed", number(entry.healingReceived())},
				{french ? "Precision" : "Accuracy", accuracy(entry)},
				{french ? "Balles tirees" : "Bullets fired", Integer.toString(entry.bulletsFired())},
				{french ? "Tirs a la tete" : "Headshots", Integer.toString(entry.headshots())},
				{french ? "Balles recues" : "Bullets received", Integer.toString(entry.bulletsReceived())},
				{french ? "Grenades tirees" : "Grenades fired", Integer.toString(entry.grenadesFired())},
				{french ? "Lasers tires" : "Lasers fired", Integer.toString(entry.lasersFired())},
				{french ? "Coups de pompe" : "Shotgun blasts", Integer.toString(entry.shotgunShots())},
				{french ? "Coups de couteau" : "Knife attacks", Integer.toString(entry.knifeAttacks())},
				{french ? "Record sur une balle" : "Max bullet damage", number(entry.maxBulletDamage())},
				{french ? "Record sur un impact" : "Max single-hit damage", number(entry.maxHitDamage())}};

		int rowTop = y + 28;
		int viewportBottom = bottom - 7;
		int rowHeight = 18;
		int contentHeight = rows.length * rowHeight;
		// With a window height of 240: bottom is 189, viewportBottom is 182 and rowTop is 81, so
		// the viewport is 101 tall. The 13 rows of 18 px make 234 px of content, which gives a
		// maximum scroll of 133.
		int viewportHeight = Math.max(1, viewportBottom - rowTop);
		int maxPersonalScroll = Math.max(0, contentHeight - viewportHeight);
		personalScroll = Math.max(0, Math.min(personalScroll, maxPersonalScroll));
		// The scissor clips rows that are only partly scrolled into view so they cannot draw over
		// the heading or the border.
		graphics.enableScissor(x + 5, rowTop - 3, x + panelWidth - 5, viewportBottom);
		for (int i = 0; i < rows.length; i++) {
			int rowY = rowTop + i * rowHeight - personalScroll;
			// Rows that lie entirely above or below the viewport are not drawn at all.
			if (rowY + rowHeight < rowTop || rowY >= viewportBottom) {
				continue;
			}
			// The stripes follow the row index rather than the screen position, so they move with
			// the rows while scrolling.
			if((i & 1) == 1)
				graphics.fill(x + 6, rowY - 2, x + panelWidth - 6, rowY + rowHeight - 2, PANEL_ALT);
			graphics.drawString(font, Component.literal(rows[i][0]), x + 14, rowY, TEXT, false);
			int valueWidth = font.width(rows[i][1]);
			graphics.drawString(font, Component.literal(rows[i][1]), x + panelWidth - 14 - valueWidth, rowY, GOLD, false);
		}
		graphics.disableScissor();

		if (maxPersonalScroll > 0) {
			int trackY = rowTop;
			int trackHeight = viewportHeight;
			// The thumb height is the viewport's share of the track, with a minimum of 12. Using
			// the numbers above, 101 × 101/234 ≈ 43.6 rounds to 44, which leaves 57 px of travel;
			// at the full scroll of 133 the thumb sits 57 px below rowTop.
			int thumbHeight = Math.max(12, Math.round(trackHeight * ((float) viewportHeight / contentHeight)));
			int thumbTravel = Math.max(0, trackHeight - thumbHeight);
			int thumbY = trackY + (maxPersonalScroll == 0 ? 0
					: Math.round(thumbTravel * ((float) personalScroll / maxPersonalScroll)));
			graphics.fill(x + panelWidth - 5, trackY, x + panelWidth - 3, trackY + trackHeight, 0xFF302F2A);
			graphics.fill(x + panelWidth - 5, thumbY, x + panelWidth - 3, thumbY + thumbHeight, GOLD);
		}
	}

	private void renderGlobal(GuiGraphics graphics, boolean french) {
		int panelWidth = Math.min(600, width - 28);
		int x = (width - panelWidth) / 2;
		int y = 55;
		int bottom = height - 51;
		graphics.fill(x, y, x + panelWidth, bottom, PANEL);
		graphics.renderOutline(x, y, panelWidth, bottom - y, BORDER);
		int nameX = x + 10;
		// The columns sit at fixed fractions of the panel width, so they scale with the window.
		int kdaX = x + Math.round(panelWidth * 0.50F);
		int damageX = x + Math.round(panelWidth * 0.68F);
		int healX = x + Math.round(panelWidth * 0.87F);
		graphics.drawString(font, Component.literal(french ? "Joueur" : "Player"), nameX, y + 9, GOLD, false);
		graphics.drawString(font, Component.literal("K/D/A"), kdaX, y + 9, GOLD, false);
		graphics.drawString(font, Component.literal(french ? "Degats" : "Damage"), damageX, y + 9, GOLD, false);
		graphics.drawString(font, Component.literal(french ? "Soins" : "Healing"), healX, y + 9, GOLD, false);
		graphics.fill(x + 7, y + 23, x + panelWidth - 7, y + 24, BORDER);
		int rowHeight = 18;
		// Counts how many 18 px rows fit below the 31 px header, with at least one. At a height of
		// 240 this is (189 − 55 − 31) / 18 = 5, so 8 entries give a maximum scroll of 3.
		int visibleRows = Math.max(1, (bottom - y - 31) / rowHeight);
		int maxScroll = Math.max(0, entries.size() - visibleRows);
		// The upper bound is applied here because mouseScrolled cannot know the number of visible
		// rows.
		globalScroll = Math.max(0, Math.min(globalScroll, maxScroll));
		for (int row = 0; row < visibleRows && row + globalScroll < entries.size(); row++) {
			MatchStatsPayload.Entry entry = entries.get(row + globalScroll);
			int rowY = y + 30 + row * rowHeight;
			if ((row & 1) == 1)
				graphics.fill(x + 5, rowY - 3, x + panelWidth - 5, rowY + rowHeight - 3, PANEL_ALT);
			// Names are cut to a third of the panel width, but to no less than 8 px.
			graphics.drawString(font, Component.literal(trim(entry.playerName(), Math.max(8, panelWidth / 3))), nameX,
					rowY, TEXT, false);
			graphics.drawString(font,
					Component.literal(entry.kills() + "/" + entry.deaths() + "/" + entry.assists()), kdaX, rowY, TEXT,
					false);
			graphics.drawString(font, Component.literal(number(entry.damageDealt())), damageX, rowY, TEXT, false);
			graphics.drawString(font, Component.literal(number(entry.healingReceived())), healX, rowY, TEXT, false);
		}
		// The hint appears only when there are more entries than visible rows.
		if (maxScroll > 0)
			graphics.drawCenteredString(font, Component.literal(french ? "Molette pour defiler" : "Scroll to browse"),
					width / 2, bottom - 12, SUBTEXT);
	}

	private void renderControls(GuiGraphics graphics, int mouseX, int mouseY, boolean french) {
		// mouseClicked repeats this geometry, so any change here must be mirrored there.
		int buttonWidth = Math.min(170, width - 100);
		int buttonX = (width - buttonWidth) / 2;
		int buttonY = height - 36;
		boolean quitHover = inside(mouseX, mouseY, buttonX, buttonY, buttonWidth, 22);
		graphics.fill(buttonX, buttonY, buttonX + buttonWidth, buttonY + 22, quitHover ? 0xFF8C7A1D : 0xFF665A1A);
		graphics.renderOutline(buttonX, buttonY, buttonWidth, 22, GOLD);
		graphics.drawCenteredString(font, Component.literal(french ? "Quitter les stats" : "Close statistics"), width / 2,
				buttonY + 7, TEXT);
		// On the personal page, a right arrow sits 16 px to the right of the close button. On the
		// global page, a left arrow sits 46 px to its left (30 px of width plus a 16 px gap), but
		// only when a personal entry exists.
		if (page == Page.PERSONAL) {
			int arrowX = buttonX + buttonWidth + 16;
			renderArrow(graphics, arrowX, buttonY, false, inside(mouseX, mouseY, arrowX, buttonY, 30, 22));
		} else if (personalEntry() != null) {
			int arrowX = buttonX - 46;
			renderArrow(graphics, arrowX, buttonY, true, inside(mouseX, mouseY, arrowX, buttonY, 30, 22));
		}
	}

	private void renderArrow(GuiGraphics graphics, int x, int y, boolean left, boolean hover) {
		graphics.fill(x, y, x + 30, y + 22, hover ? 0xFF4B493F : 0xFF302F2A);
		graphics.renderOutline(x, y, 30, 22, hover ? GOLD : BORDER);
		graphics.drawCenteredString(font, Component.literal(left ? "<" : ">"), x + 15, y + 7, hover ? GOLD : TEXT);
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Only the left mouse button is handled; the close button is tested before the arrows.
		if (button == 0) {
			int buttonWidth = Math.min(170, width - 100);
			int buttonX = (width - buttonWidth) / 2;
			int buttonY = height - 36;
			if (inside(mouseX, mouseY, buttonX, buttonY, buttonWidth, 22)) {
				onClose();
				return true;
			}
			if (page == Page.PERSONAL && inside(mouseX, mouseY, buttonX + buttonWidth + 16, buttonY, 30, 22)) {
				page = Page.GLOBAL;
				return true;
			}
			if (page == Page.GLOBAL && personalEntry() != null
					&& inside(mouseX, mouseY, buttonX - 46, buttonY, 30, 22)) {
				page = Page.PERSONAL;
				return true;
			}
		}
		return super.mouseClicked(mouseX, mouseY, button);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (page == Page.PERSONAL) {
			int maxScroll = personalMaxScroll();
			if (maxScroll > 0) {
				// Each notch moves 18 px, one row; a positive scrollY moves the content back
				// toward the top.
				personalScroll = Math.max(0, Math.min(maxScroll, personalScroll - (int) Math.round(scrollY * 18)));
				return true;
			}
			// When all the rows fit, the event is passed on unhandled.
			return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
		}
		// Each event moves exactly one row whatever its magnitude, and the event is always
		// consumed on the global page.
		globalScroll = Math.max(0, globalScroll - (int) Math.signum(scrollY));
		return true;
	}

	/**
	 * Repeats the layout constants of renderPersonal (top 53, header 28, bottom margin 51, padding
	 * 7, 13 rows of 18 px); these must change together with the rows array.
	 */
	private int personalMaxScroll() {
		int rowTop = 53 + 28;
		int viewportBottom = height - 51 - 7;
		return Math.max(0, 13 * 18 - Math.max(1, viewportBottom - rowTop));
	}

	@Override
	public boolean isPauseScreen() {
		// The game keeps running behind the statistics.
		return false;
	}

	private MatchStatsPayload.Entry personalEntry() {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.player == null)
			return null;
		return entries.stream().filter(entry -> entry.playerId().equals(minecraft.player.getUUID())).findFirst()
				.orElse(null);
	}

	/**
	 * Returns 0% when no bullet was fired, which avoids dividing by zero; for example, 7 hits out
	 * of 20 bullets fired shows "35.0%".
	 */
	private String accuracy(MatchStatsPayload.Entry entry) {
		if (entry.bulletsFired() <= 0)
			return "0%";
		return String.format(Locale.ROOT, "%.1f%%", entry.bulletsHit() * 100.0D / entry.bulletsFired());
	}

	/**
	 * Values within 0.05 of a whole number print without a decimal, so 12.03 becomes "12" while
	 * 12.46 becomes "12.5". Locale.ROOT keeps the dot as the decimal separator.
	 */
	private static String number(float value) {
		if (Math.abs(value - Math.round(value)) < 0.05F)
			return Integer.toString(Math.round(value));
		return String.format(Locale.ROOT, "%.1f", value);
	}

	private String trim(String value, int maxWidth) {
		if (font.width(value) <= maxWidth)
			return value;
		// Cuts the text so that the kept part plus "..." still fits within maxWidth.
		return font.plainSubstrByWidth(value, Math.max(0, maxWidth - font.width("..."))) + "...";
	}

	private static boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
		// Uses half-open bounds, so a point on the right or bottom edge counts as outside.
		return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
	}

	private static boolean isFrench() {
		String language = Minecraft.getInstance().getLanguageManager().getSelected();
		// The prefix test accepts any French variant, such as fr_fr or fr_ca.
		return language != null && language.toLowerCase(Locale.ROOT).startsWith("fr");
	}

	private enum Page {
		PERSONAL, GLOBAL
	}
}
