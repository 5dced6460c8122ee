/*
 * Lets the player set a golden redstone timer's delay, duration and cooldown in ticks, plus a
 * repeat mode, and sends them to the server in a GoldenTimerConfigPayload. The constructor's
 * values fill the three fields and the mode button in init(). save() sends and closes only when
 * all three fields parse as integers.
 */
package net.mcreator.upgun.client.screens;

import java.util.Locale;

import net.mcreator.upgun.network.GoldenTimerConfigPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public class GoldenTimerConfigScreen extends Screen {
	private final BlockPos pos;
	private int delay;
	private int duration;
	private int cooldown;
	private int repeatMode;
	private EditBox delayField;
	private EditBox durationField;
	private EditBox cooldownField;
	private Button repeatButton;

	public GoldenTimerConfigScreen(BlockPos pos, int delay, int duration, int cooldown, int repeatMode) {
		super(Component.literal("Golden timer"));
		this.pos = pos;
		this.delay = delay;
		this.duration = duration;
		this.cooldown = cooldown;
		// Limited to 0..2, the three modes the cycling button can show.
		this.repeatMode = Math.max(0, Math.min(2, repeatMode));
	}

	public static void open(BlockPos pos, int delay, int duration, int cooldown, int repeatMode) {
		Minecraft.getInstance().setScreen(new GoldenTimerConfigScreen(pos, delay, duration, cooldown, repeatMode));
	}

	@Override
	protected void init() {
		int c = width / 2;
		delayField = field(c - 50, 61, delay, "Delay");
		durationField = field(c - 50, 94, duration, "Duration");
		cooldownField = field(c - 50, 127, cooldown, "Cooldown");
		repeatButton = addRenderableWidget(Button.builder(Component.empty(), b -> {
			// Cycles 0, 1, 2, then back to 0; refresh() rewrites the button text each time.
			repeatMode = (repeatMode + 1) % 3;
			refresh();
		}).bounds(c - 105, 161, 210, 20).build());
		addRenderableWidget(Button.builder(Component.literal(fr() ? "Enregistrer" : "Save"), b -> save()).bounds(c - 75, 195, 150, 22).build());
		refresh();
	}

	/**
	 * Creates, filters, fills and registers one numeric box at the given spot; its visible caption
	 * is drawn separately in render().
	 */
	private EditBox field(int x, int y, int value, String label) {
		EditBox f = new EditBox(font, x, y, 100, 20, Component.literal(label));
		// Digits only, up to five, so each timing is never negative and never above 99999 ticks.
		f.setFilter(s -> s.isEmpty() || s.matches("[0-9]{1,5}"));
		f.setValue(Integer.toString(value));
		addRenderableWidget(f);
		return f;
	}

	private void refresh() {
		// Mode 1 is labelled as running while the input is powered and mode 2 as latched by ON/OFF
		// pulses; mode 0 is a single pulse.
		String mode = repeatMode == 1 ? (fr() ? "tant que l'entree est active" : "while input is powered") : repeatMode == 2 ? (fr() ? "verrouillee (impulsion ON/OFF)" : "latched (pulse ON/OFF)")
				: (fr() ? "une seule impulsion" : "single pulse");
		repeatButton.setMessage(Component.literal((fr() ? "Mode : " : "Mode: ") + mode));
	}

	private void save() {
		try {
			// An empty field throws, so nothing is sent and the screen stays open; fields read
			// before the failing one keep their new values.
			delay = Integer.parseInt(delayField.getValue());
			duration = Integer.parseInt(durationField.getValue());
			cooldown = Integer.parseInt(cooldownField.getValue());
		} catch (NumberFormatException ignored) {
			return;
		}
		ClientPacketDistributor.sendToServer(new GoldenTimerConfigPayload(pos, delay, duration, cooldown, repeatMode));
		onClose();
	}

	@Override
	public void render(GuiGraphics g, int mx, int my, float pt) {
		// The dimmed backdrop and panel go first so super.render draws the widgets over them.
		g.fill(0, 0, width, height, 0xD814120E);
		int c = width / 2, w = Math.min(280, width - 20), x = (width - w) / 2;
		g.fill(x, 15, x + w, 235, 0xF0181816);
		g.renderOutline(x, 15, w, 220, 0xFF8C7625);
		g.drawCenteredString(font, fr() ? "Minuteur redstone dore" : "Golden redstone timer", c, 27, 0xFFFFD11A);
		g.drawString(font, fr() ? "Delai (ticks)" : "Delay (ticks)", c - 128, 67, 0xFFF5F1E8);
		g.drawString(font, fr() ? "Duree (ticks)" : "Duration (ticks)", c - 128, 100, 0xFFF5F1E8);
		g.drawString(font, fr() ? "Recharge (ticks)" : "Cooldown (ticks)", c - 128, 133, 0xFFF5F1E8);
		super.render(g, mx, my, pt);
	}

	@Override
	public boolean isPauseScreen() {
		// False lets a singleplayer world keep ticking while this screen is open.
		return false;
	}

	private static boolean fr() {
		String l = Minecraft.getInstance().getLanguageManager().getSelected();
		return l != null && l.toLowerCase(Locale.ROOT).startsWith("fr");
	}
}
