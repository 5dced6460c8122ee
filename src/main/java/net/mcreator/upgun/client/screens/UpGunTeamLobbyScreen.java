/*
 * A team lobby screen that draws the server's LobbyStatePayload as a scrollable grid of cards: one
 * card per team, then a free-for-all card and a new-team card. Each frame, layoutCards rebuilds
 * the card bounds, the viewport and the scroll limit, and click, scroll and tooltip handling all
 * read those values. Clicking sends a LobbyTeamActionPayload ("join", "solo", "ready" or
 * "create"). The new-team card instead opens an inline naming dialog that captures keyboard input
 * until Enter or Escape. Selection and ready status are never changed locally; they only change
 * when openOrUpdate brings in a new state.
 */
package net.mcreator.upgun.client.screens;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.mcreator.upgun.network.LobbyStatePayload;
import net.mcreator.upgun.network.LobbyTeamActionPayload;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.lwjgl.glfw.GLFW;

public class UpGunTeamLobbyScreen extends Screen {
    private static final int BG = 0xCC11100C;
    private static final int CARD = 0xFF10100E;
    private static final int CARD_HOVER = 0xFF1B1A16;
    private static final int BORDER = 0xFF776F59;
    private static final int GOLD = 0xFFFFD11A;
    private static final int TEXT = 0xFFFFFFFF;
    private static final int SUBTEXT = 0xFFE8E0D0;
    private static final int GREEN = 0xFF52D273;
    private static final int GRAY = 0xFFDADAE2;

    /**
     * Replaced in place by openOrUpdate whenever the server pushes a new lobby state.
     */
    private LobbyStatePayload state;
    /**
     * Rebuilt on every render, so mouse handlers hit-test against the layout of the last drawn
     * frame.
     */
    private final List<CardBounds> cards = new ArrayList<>();
    /**
     * While true, cards and the ready button ignore hover and clicks, scrolling is disabled, and
     * keyPressed edits teamName.
     */
    private boolean naming;
    private String teamName = "";
    /**
     * Pixels the grid is shifted upward, always clamped to 0..maxScroll.
     */
    private int scrollOffset;
    private int maxScroll;
    /**
     * Vertical band where cards are visible; set by layoutCards and zero until the first render.
     */
    private int viewportTop;
    private int viewportBottom;

    public UpGunTeamLobbyScreen(LobbyStatePayload state) {
        super(Component.literal("Up Gun teams"));
        this.state = state;
    }

    /**
     * When the screen is already open, only its state is swapped, which keeps scroll position and
     * any name being typed. It does nothing without a player or while chat is open, so a state
     * update never interrupts typing.
     */
    public static void openOrUpdate(LobbyStatePayload state) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) return;
        if (minecraft.screen instanceof UpGunTeamLobbyScreen current) {
            current.state = state;
            return;
        }
        if (minecraft.screen instanceof ChatScreen) return;
        minecraft.setScreen(new UpGunTeamLobbyScreen(state));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, BG);
        boolean french = isFrench();
        graphics.drawCenteredString(font, Component.literal(french ? "Choisis ton equipe" : "Choose your team"), width / 2, 14, GOLD);
        // Pending role choices take priority over the ready count in the status line and also
        // color it differently.
        String status = state.pendingRoleChoices() > 0
                ? (french ? "En attente du choix de " + state.pendingRoleChoices() + " joueur(s)" : "Waiting for " + state.pendingRoleChoices() + " player choice(s)")
                : (french ? state.readyPlayers() + "/" + state.participantCount() + " joueur(s) prets" : state.readyPlayers() + "/" + state.participantCount() + " player(s) ready");
        graphics.drawCenteredString(font, Component.literal(status), width / 2, 29,
                state.pendingRoleChoices() > 0 ? 0xFFFFB45C : SUBTEXT);

        // Must run before the drawing below, because it sets viewportTop, viewportBottom and
        // maxScroll, which the scissor, scrollbar and culling read.
        layoutCards();
        // Clipping keeps partly scrolled cards from drawing over the header or the ready button.
        graphics.enableScissor(0, viewportTop, width, viewportBottom);
        for (CardBounds card : cards) {
            // Cards lying entirely outside the viewport are skipped.
            if (card.y + card.h <= viewportTop || card.y >= viewportBottom) continue;
            renderCard(graphics, card, mouseX, mouseY);
        }
        graphics.disableScissor();
        renderScrollBar(graphics);
        renderReadyButton(graphics, mouseX, mouseY);

        if (!state.spectators().isEmpty()) {
            String spectators = (french ? "Spectateurs : " : "Spectators: ") + String.join(", ", state.spectators());
            graphics.drawString(font, Component.literal(spectators), 8, height - 12, 0xFFAAAAAA, true);
        }

        if (naming) {
            renderNameDialog(graphics, french);
        } else {
            // The overflow tooltip is shown only when the naming dialog is not covering the
            // screen.
            renderHiddenMembersTooltip(graphics, mouseX, mouseY);
        }
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Worked example: width 400, height 300 and 3 teams give 5 cards, 3 columns and 2 rows. The
     * viewport is 45..251 (206 px), each card is 116x98 and the grid is 206 px tall, so maxScroll
     * is 0 and startX is 16.
     */
    private void layoutCards() {
        cards.clear();
        int total = state.teams().size() + 2;
        int columnGap = 10;
        int available = Math.max(260, width - 32);
        // Aims for a roughly square grid, ceil(sqrt(total)) columns but at least 2, capped by how
        // many 92 px minimum-width cards fit across.
        int desiredColumns = Math.max(2, (int) Math.ceil(Math.sqrt(total)));
        int maxColumns = Math.max(2, (available + columnGap) / (92 + columnGap));
        int columns = Math.min(desiredColumns, maxColumns);
        int rows = (int) Math.ceil(total / (double) columns);
        viewportTop = 45;
        // The viewport is at least 80 px tall even on very short windows, leaving room below for
        // the ready button.
        viewportBottom = Math.max(viewportTop + 80, height - 49);
        int availableHeight = viewportBottom - viewportTop;
        int cardWidth = Math.min(185, Math.max(92, (available - (columns - 1) * columnGap) / columns));
        // Card height targets two rows per viewport, clamped to 92..124 px.
        int cardHeight = Math.min(124, Math.max(92, (availableHeight - columnGap) / 2));
        int gridWidth = columns * cardWidth + (columns - 1) * columnGap;
        int gridHeight = rows * cardHeight + (rows - 1) * columnGap;
        maxScroll = Math.max(0, gridHeight - availableHeight);
        // Re-clamps after a resize or a state with fewer teams shrinks maxScroll.
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset));
        int startX = (width - gridWidth) / 2;
        // A grid shorter than the viewport is centered vertically; otherwise it starts at the top
        // and scrolls.
        int startY = viewportTop + Math.max(0, (availableHeight - gridHeight) / 2) - scrollOffset;
        int index = 0;
        for (LobbyStatePayload.TeamView team : state.teams()) {
            cards.add(new CardBounds(startX + (index % columns) * (cardWidth + columnGap), startY + (index / columns) * (cardHeight + columnGap), cardWidth, cardHeight, "team", team));
            index++;
        }
        // The free-for-all card always follows the teams, and the new-team card is always last.
        cards.add(new CardBounds(startX + (index % columns) * (cardWidth + columnGap), startY + (index / columns) * (cardHeight + columnGap), cardWidth, cardHeight, "solo", null));
        index++;
        cards.add(new CardBounds(startX + (index % columns) * (cardWidth + columnGap), startY + (index / columns) * (cardHeight + columnGap), cardWidth, cardHeight, "new", null));
    }

    private void renderCard(GuiGraphics graphics, CardBounds card, int mouseX, int mouseY) {
        // Hover highlighting is suppressed while the naming dialog is open.
        boolean hover = card.contains(mouseX, mouseY) && !naming;
        // Any selectedTeam starting with "upgun_solo_" marks the free-for-all card as selected,
        // not a team card.
        boolean selected = card.team != null && card.team.id().equals(state.selectedTeam())
                || ("solo".equals(card.kind) && state.selectedTeam().startsWith("upgun_solo_"));
        // Offset dark fill drawn first as a drop shadow.
        graphics.fill(card.x + 4, card.y + 5, card.x + card.w + 4, card.y + card.h + 5, 0x66000000);
        graphics.fill(card.x, card.y, card.x + card.w, card.y + card.h, hover ? CARD_HOVER : CARD);
        graphics.renderOutline(card.x, card.y, card.w, card.h, hover ? GOLD : (selected ? GREEN : BORDER));
        graphics.renderOutline(card.x + 3, card.y + 3, card.w - 6, card.h - 6, selected ? 0xFF357F48 : 0xFF5D5D64);

        String title;
        List<LobbyStatePayload.MemberView> members;
        if (card.team != null) {
            title = card.team.name() + " (" + card.team.members().size() + ")";
            members = card.team.members();
        } else if ("solo".equals(card.kind)) {
            title = isFrench() ? "CHACUN POUR SOI" : "FREE FOR ALL";
            members = state.soloPlayers();
        } else {
            title = isFrench() ? "NOUVELLE EQUIPE" : "NEW TEAM";
            members = List.of();
        }
        int bannerSize = 26;
        graphics.fill(card.x + 4, card.y + 4, card.x + card.w - 4, card.y + bannerSize, selected ? 0xFF347A47 : 0xFF8E8E94);
        graphics.drawCenteredString(font, Component.literal(title), card.x + card.w / 2, card.y + 10, TEXT);
        if ("new".equals(card.kind)) {
            graphics.drawCenteredString(font, Component.literal("+"), card.x + card.w / 2, card.y + card.h / 2 - 5, GOLD);
            return;
        }
        int y = card.y + 34;
        // Member rows are 11 px tall, starting 34 px below the card top; a 98 px card fits (98 -
        // 42) / 11 = 5 rows, never fewer than 1.
        int maxLines = Math.max(1, (card.h - 42) / 11);
        for (int i = 0; i < members.size() && i < maxLines; i++) {
            LobbyStatePayload.MemberView member = members.get(i);
            String line = (member.ready() ? "[OK] " : "[ ] ") + member.name();
            graphics.drawString(font, Component.literal(line), card.x + 9, y, member.ready() ? GREEN : SUBTEXT, true);
            y += 11;
        }
        // Extra members are summarized as a count; 7 members with 5 rows shows "+2".
        if (members.size() > maxLines) {
            graphics.drawString(font, Component.literal("+" + (members.size() - maxLines)), card.x + card.w - 22, card.y + card.h - 13, SUBTEXT, true);
        }
    }

    /**
     * Must match the maxLines formula in renderCard, so the tooltip appears exactly when a "+N"
     * count is shown.
     */
    private int visibleMemberLines(CardBounds card) {
        return Math.max(1, (card.h - 42) / 11);
    }

    /**
     * Same member source as renderCard; the new-team card has none.
     */
    private List<LobbyStatePayload.MemberView> members(CardBounds card) {
        if (card.team != null) return card.team.members();
        if ("solo".equals(card.kind)) return state.soloPlayers();
        return List.of();
    }

    /**
     * Only inside the viewport, so clipped card areas do not trigger it. The first card under the
     * cursor decides, and nothing is shown if all its members already fit.
     */
    private void renderHiddenMembersTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (mouseY < viewportTop || mouseY >= viewportBottom) return;
        for (CardBounds card : cards) {
            if (!card.contains(mouseX, mouseY)) continue;
            List<LobbyStatePayload.MemberView> members = members(card);
            if (members.size() <= visibleMemberLines(card)) return;
            List<Component> tooltip = new ArrayList<>();
            tooltip.add(Component.literal(isFrench() ? "Liste complete :" : "Full player list:").withStyle(ChatFormatting.GOLD));
            for (LobbyStatePayload.MemberView member : members) {
                tooltip.add(Component.literal((member.ready() ? "[OK] " : "[ ] ") + member.name())
                        .withStyle(member.ready() ? ChatFormatting.GREEN : ChatFormatting.WHITE));
            }
            graphics.setComponentTooltipForNextFrame(font, tooltip, mouseX, mouseY);
            return;
        }
    }

    private void renderScrollBar(GuiGraphics graphics) {
        if (maxScroll <= 0) return;
        int x = width - 9;
        int track = viewportBottom - viewportTop;
        // Thumb length is proportional to the visible fraction, with a minimum of 18 px; a track
        // of 206 and maxScroll of 100 give 206*206/306 = 138.
        int thumb = Math.max(18, track * track / (track + maxScroll));
        // The thumb travels track - thumb pixels as scrollOffset goes from 0 to maxScroll.
        int y = viewportTop + (track - thumb) * scrollOffset / maxScroll;
        graphics.fill(x, viewportTop, x + 3, viewportBottom, 0x88000000);
        graphics.fill(x, y, x + 3, y + thumb, 0xFFB4B0A6);
    }

    private void renderReadyButton(GuiGraphics graphics, int mouseX, int mouseY) {
        int w = 150;
        int h = 22;
        int x = (width - w) / 2;
        int y = height - 38;
        // The button is disabled until the server reports a selected team.
        boolean enabled = !state.selectedTeam().isBlank();
        boolean hover = enabled && mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h && !naming;
        int fill = !enabled ? 0xFF454545 : (state.ready() ? 0xFF347A47 : (hover ? 0xFF9C8A2A : 0xFF71651F));
        graphics.fill(x, y, x + w, y + h, fill);
        graphics.renderOutline(x, y, w, h, enabled ? (state.ready() ? GREEN : GOLD) : BORDER);
        String label = state.ready()
                ? (isFrench() ? "PRET - CLIQUE POUR ANNULER" : "READY - CLICK TO CANCEL")
                : (isFrench() ? "JE SUIS PRET" : "I AM READY");
        graphics.drawCenteredString(font, Component.literal(label), width / 2, y + 7, TEXT);
    }

    private void renderNameDialog(GuiGraphics graphics, boolean french) {
        int w = 260;
        int h = 84;
        int x = (width - w) / 2;
        int y = (height - h) / 2;
        graphics.fill(0, 0, width, height, 0x99000000);
        graphics.fill(x, y, x + w, y + h, 0xFF151513);
        graphics.renderOutline(x, y, w, h, GOLD);
        graphics.drawCenteredString(font, Component.literal(french ? "Nom de la nouvelle equipe" : "New team name"), width / 2, y + 10, GOLD);
        graphics.fill(x + 18, y + 31, x + w - 18, y + 51, 0xFF050505);
        graphics.renderOutline(x + 18, y + 31, w - 36, 20, 0xFF8E8E94);
        // Blinking cursor after the typed name
        graphics.drawString(font, Component.literal(teamName + (System.currentTimeMillis() / 400L % 2L == 0L ? "_" : "")), x + 23, y + 37, TEXT, false);
        graphics.drawCenteredString(font, Component.literal(french ? "Entree : creer   Echap : annuler" : "Enter: create   Escape: cancel"), width / 2, y + 63, SUBTEXT);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Non-left buttons, and every click while naming, go straight to the default handling.
        if (button != 0 || naming) return super.mouseClicked(mouseX, mouseY, button);
        // The viewport check stops clicks on clipped parts of cards from acting.
        if (mouseY >= viewportTop && mouseY < viewportBottom) for (CardBounds card : cards) {
            if (!card.contains(mouseX, mouseY)) continue;
            if (card.team != null) {
                // No local selection change; the highlight moves only once the server sends new
                // state.
                ClientPacketDistributor.sendToServer(new LobbyTeamActionPayload("join", card.team.id()));
            } else if ("solo".equals(card.kind)) {
                ClientPacketDistributor.sendToServer(new LobbyTeamActionPayload("solo", ""));
            } else {
                // The new-team card opens the dialog with an empty name instead of sending
                // anything.
                naming = true;
                teamName = "";
            }
            return true;
        }
        int x = (width - 150) / 2;
        int y = height - 38;
        // Same geometry as renderReadyButton. The same "ready" action is sent whether the player
        // is ready or not, and the label tells the player a second click cancels.
        if (!state.selectedTeam().isBlank() && mouseX >= x && mouseX < x + 150 && mouseY >= y && mouseY < y + 22) {
            ClientPacketDistributor.sendToServer(new LobbyTeamActionPayload("ready", ""));
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!naming && maxScroll > 0 && mouseY >= viewportTop && mouseY < viewportBottom) {
            // Each wheel notch moves 28 px; positive scrollY (wheel up) lowers the offset.
            scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int) Math.round(scrollY * 28.0)));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!naming) {
            Minecraft minecraft = Minecraft.getInstance();
            // Outside the dialog, the chat and command keys replace this screen with a ChatScreen;
            // openOrUpdate then stays quiet until chat is closed.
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
        // Escape cancels the dialog and discards the typed name without closing the screen.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            naming = false;
            teamName = "";
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE && !teamName.isEmpty()) {
            teamName = teamName.substring(0, teamName.length() - 1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            // A blank name is not sent, but the dialog still closes.
            if (!teamName.isBlank()) ClientPacketDistributor.sendToServer(new LobbyTeamActionPayload("create", teamName));
            naming = false;
            teamName = "";
            return true;
        }
        // All other keys are consumed while naming, so key bindings do not fire during typing.
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Names are capped at 24 characters and limited to letters, digits, space, underscore,
        // hyphen and apostrophe.
        if (naming && teamName.length() < 24 && (Character.isLetterOrDigit(codePoint) || codePoint == ' ' || codePoint == '_' || codePoint == '-' || codePoint == '\'')) {
            teamName += codePoint;
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * Any selected language code starting with "fr" picks the French strings; all others get
     * English.
     */
    private boolean isFrench() {
        String language = Minecraft.getInstance().getLanguageManager().getSelected();
        return language != null && language.toLowerCase(Locale.ROOT).startsWith("fr");
    }

    /**
     * kind is "team", "solo" or "new", and team is non-null only for "team". contains uses
     * half-open bounds, so adjacent edges never match two cards.
     */
    private record CardBounds(int x, int y, int w, int h, String kind, LobbyStatePayload.TeamView team) {
        boolean contains(double mouseX, double mouseY) { return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h; }
    }
}
