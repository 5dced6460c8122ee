/*
 * Asks the local player to join the next rounds as a spectator or as a player. Clicking one of the
 * two cards sends a LobbyRoleChoicePayload to the server, with true for player and false for
 * spectator. After that the screen shows a waiting message until closeLobby removes it. cardLayout
 * is computed for both drawing and clicking, so the hit areas match the cards on screen. The chat
 * and command keys switch to the chat screen, and open will not cover an open chat screen.
 */
package net.mcreator.upgun.client.screens;

import java.util.Locale;

import net.mcreator.upgun.network.LobbyRoleChoicePayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public class UpGunParticipationScreen extends Screen {
	private static final ResourceLocation PLAYER_ICON = ResourceLocation.fromNamespaceAndPath("up_gun",
			"textures/gui/lobby_icons/player.png");
	private static final ResourceLocation SPECTATOR_ICON = ResourceLocation.fromNamespaceAndPath("up_gun",
			"textures/gui/lobby_icons/spectator.png");

	private static final int BG = 0xCC11100C;
	private static final int CARD = 0xFF151513;
	private static final int CARD_HOVER = 0xFF24231F;
	private static final int BORDER = 0xFF77736A;
	private static final int ACCENT = 0xFFDADAE2;
	private static final int GOLD = 0xFFFFD11A;
	private static final int TEXT = 0xFFFFFFFF;
	/**
	 * Set by the first card click and never reset, so each screen instance sends at most one
	 * choice; it also shows the waiting message.
	 */
	private boolean choiceSent;

	public UpGunParticipationScreen() {
		super(Component.literal("Up Gun lobby"));
	}

	public static void open() {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.player == null)
			return;
		// Avoids stacking a second copy and avoids interrupting a player who is typing in chat.
		if (minecraft.screen instanceof UpGunParticipationScreen || minecraft.screen instanceof ChatScreen)
			return;
		minecraft.setScreen(new UpGunParticipationScreen());
	}

	public static void closeLobby(String message) {
		Minecraft minecraft = Minecraft.getInstance();
		// Closes only a lobby screen that is on top and leaves other screens alone; the message
		// goes to chat only if it is not blank.
		if (minecraft.screen instanceof UpGunParticipationScreen
				|| minecraft.screen instanceof UpGunTeamLobbyScreen)
			minecraft.setScreen(null);
		if (minecraft.player != null && message != null && !message.isBlank())
			minecraft.player.displayClientMessage(Component.literal(message), false);
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		graphics.fill(0, 0, width, height, BG);
		boolean french = isFrench();
		graphics.drawCenteredString(font, Component.literal(french ? "Participer a la partie ?" : "Join the game?"),
				width / 2, 28, GOLD);
		graphics.drawCenteredString(font,
				Component.literal(french ? "Choisis ton role pour cette partie" : "Choose your role for this game"),
				width / 2, 43, 0xFFE8E0D0);

		CardLayout layout = cardLayout();
		// The spectator card is on the left and the player card on the right; mouseClicked relies
		// on the same order.
		renderRoleCard(graphics, layout.startX, layout.y, layout.cardWidth, layout.cardHeight, mouseX, mouseY,
				french ? "SPECTATEUR" : "SPECTATOR", french ? "Observe librement la partie" : "Watch the game freely",
				false);
		renderRoleCard(graphics, layout.startX + layout.cardWidth + layout.gap, layout.y, layout.cardWidth,
				layout.cardHeight, mouseX, mouseY, french ? "JOUEUR" : "PLAYER",
				french ? "Participe aux prochaines manches" : "Play the upcoming rounds", true);
		if (choiceSent)
			graphics.drawCenteredString(font,
					Component.literal(french ? "Validation par le serveur..." : "Waiting for the server..."), width / 2,
					height - 18, 0xFF9BE7A2);
		super.render(graphics, mouseX, mouseY, partialTick);
	}

	private void renderRoleCard(GuiGraphics graphics, int x, int y, int w, int h, int mouseX, int mouseY, String title,
			String description, boolean player) {
		boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
		// The translucent shadow, offset by (5, 6), is drawn first so the card covers it.
		graphics.fill(x + 5, y + 6, x + w + 5, y + h + 6, 0x66000000);
		graphics.fill(x, y, x + w, y + h, hover ? CARD_HOVER : CARD);
		graphics.renderOutline(x, y, w, h, hover ? GOLD : BORDER);
		graphics.renderOutline(x + 4, y + 4, w - 8, h - 8, 0xFF6F6F78);
		renderPattern(graphics, x, y, w, h);

		// The title banner starts 59 px above the card's bottom edge, and the description is drawn
		// 36 px below the banner's top.
		int bannerY = y + h - 59;
		int iconAreaTop = y + 28;
		int iconAreaHeight = Math.max(36, bannerY - iconAreaTop - 4);
		// For a 190×210 card, the icon area is 151 − 28 − 4 = 119 tall, so the icon is min(72,
		// min(95, 119)) = 72 px.
		int iconSize = Math.min(72, Math.min(w / 2, iconAreaHeight));
		int iconX = x + (w - iconSize) / 2;
		int iconY = iconAreaTop + Math.max(0, (iconAreaHeight - iconSize) / 2);
		graphics.fill(iconX, iconY, iconX + iconSize, iconY + iconSize, 0xFF222226);
		graphics.renderOutline(iconX, iconY, iconSize, iconSize, ACCENT);
		ResourceLocation icon = player ? PLAYER_ICON : SPECTATOR_ICON;
		// The whole texture is scaled into a square inset by 2 px, leaving the outline visible.
		graphics.blit(RenderPipelines.GUI_TEXTURED, icon, iconX + 2, iconY + 2, 0.0F, 0.0F, iconSize - 4, iconSize - 4,
				iconSize - 4, iconSize - 4);

		graphics.fill(x + 7, bannerY, x + w - 7, bannerY + 24, 0xFF8E8E94);
		graphics.drawCenteredString(font, Component.literal(title), x + w / 2, bannerY + 8, TEXT);
		graphics.drawCenteredString(font, Component.literal(description), x + w / 2, bannerY + 36, 0xFFE8E0D0);
	}

	private void renderPattern(GuiGraphics graphics, int x, int y, int w, int h) {
		// The last point depends on the card height; the clamps below keep each 16 px square at
		// least 8 px inside the card.
		int[][] points = {{14, 17}, {w - 31, 18}, {w / 2 - 8, 120}, {w - 43, h - 89}};
		for (int[] point : points) {
			int px = x + Math.max(8, Math.min(w - 24, point[0]));
			int py = y + Math.max(8, Math.min(h - 24, point[1]));
			graphics.fill(px, py, px + 16, py + 16, 0x332C2C32);
			graphics.renderOutline(px, py, 16, 16, 0xFF5A5A62);
		}
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Only left clicks are handled, and only until a choice has been sent.
		if (button == 0 && !choiceSent) {
			CardLayout layout = cardLayout();
			if (inside(mouseX, mouseY, layout.startX, layout.y, layout.cardWidth, layout.cardHeight)) {
				choiceSent = true;
				ClientPacketDistributor.sendToServer(new LobbyRoleChoicePayload(false));
				return true;
			}
			if (inside(mouseX, mouseY, layout.startX + layout.cardWidth + layout.gap, layout.y, layout.cardWidth, layout.cardHeight)) {
				choiceSent = true;
				ClientPacketDistributor.sendToServer(new LobbyRoleChoicePayload(true));
				return true;
			}
		}
		return super.mouseClicked(mouseX, mouseY, button);
	}

	private boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
		return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
	}

	private CardLayout cardLayout() {
		// Windows shorter than 260 use narrower cards and a smaller gap.
		boolean compact = height < 260;
		int gap = compact ? 18 : 28;
		int maxWidth = compact ? 155 : 190;
		int minWidth = compact ? 116 : 130;
		// For a width of 480 in the normal layout, (480 − 28 − 40) / 2 = 206 is capped at 190,
		// which puts startX at (480 − 380 − 28) / 2 = 36.
		int cardWidth = Math.min(maxWidth, Math.max(minWidth, (width - gap - 40) / 2));
		int cardHeight = Math.min(210, Math.max(132, height - 68));
		int startX = (width - cardWidth * 2 - gap) / 2;
		// The cards start at least 58 px down to clear the headings. If they would come closer
		// than 10 px to the bottom, they move up, but never above 55.
		int y = Math.max(58, (height - cardHeight) / 2 + 10);
		if (y + cardHeight > height - 10)
			y = Math.max(55, height - cardHeight - 10);
		return new CardLayout(startX, y, cardWidth, cardHeight, gap);
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		Minecraft minecraft = Minecraft.getInstance();
		// Opening the chat replaces this screen; while chat is showing, open will not bring it
		// back.
		if (minecraft.options.keyChat.matches(keyCode, scanCode)) {
			minecraft.setScreen(new ChatScreen(""));
			return true;
		}
		if (minecraft.options.keyCommand.matches(keyCode, scanCode)) {
			minecraft.setScreen(new ChatScreen("/"));
			return true;
		}
		return super.keyPressed(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	private boolean isFrench() {
		String language = Minecraft.getInstance().getLanguageManager().getSelected();
		return language != null && language.toLowerCase(Locale.ROOT).startsWith("fr");
	}

	private record CardLayout(int startX, int y, int cardWidth, int cardHeight, int gap) {
	}
}
