/*
 * Lets the player edit a damage zone's two corners, damage, tick interval and target filter, then
 * sends them to the server as one DamageZoneConfigPayload. The values passed to open() fill the
 * fields in init(). save() parses every field and only sends and closes when all of them parse.
 * Labels switch to French when the selected language code starts with "fr".
 */
package net.mcreator.upgun.client.screens;

import java.util.Locale;

import net.mcreator.upgun.block.entity.TechnicalEntityFilter;
import net.mcreator.upgun.network.DamageZoneConfigPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public class DamageZoneConfigScreen extends Screen {
	private final BlockPos pos;
	/**
	 * Corners in the order x1, y1, z1, x2, y2, z2; fields[i] edits values[i].
	 */
	private final double[] values = new double[6];
	private final EditBox[] fields = new EditBox[6];
	private float damage;
	private int interval;
	private int entityMode;
	private EditBox damageField;
	private EditBox intervalField;
	private Button entityButton;

	public DamageZoneConfigScreen(BlockPos pos, double x1, double y1, double z1, double x2, double y2, double z2, float damage, int interval, int entityMode) {
		super(Component.literal("Damage zone"));
		this.pos = pos;
		double[] s = {x1, y1, z1, x2, y2, z2};
		System.arraycopy(s, 0, values, 0, 6);
		this.damage = damage;
		this.interval = interval;
		// Clamped through TechnicalEntityFilter so the cycling button starts from a mode it can
		// label.
		this.entityMode = TechnicalEntityFilter.clamp(entityMode);
	}

	public static void open(BlockPos pos, double x1, double y1, double z1, double x2, double y2, double z2, float damage, int interval, int entityMode) {
		Minecraft.getInstance().setScreen(new DamageZoneConfigScreen(pos, x1, y1, z1, x2, y2, z2, damage, interval, entityMode));
	}

	@Override
	protected void init() {
		int c = width / 2;
		for (int i = 0; i < 6; i++) {
			// Two rows of three: i % 3 picks the column, 89 pixels apart, and i / 3 picks the row,
			// 25 pixels apart, so fields 0 to 2 hold the first corner and fields 3 to 5 the
			// second.
			fields[i] = new EditBox(font, c - 132 + (i % 3) * 89, 57 + (i / 3) * 25, 82, 20, Component.empty());
			fields[i].setFilter(DamageZoneConfigScreen::validDecimal);
			fields[i].setValue(format(values[i]));
			addRenderableWidget(fields[i]);
		}
		damageField = new EditBox(font, c - 105, 122, 80, 20, Component.empty());
		damageField.setFilter(DamageZoneConfigScreen::validUnsigned);
		damageField.setValue(format(damage));
		addRenderableWidget(damageField);
		intervalField = new EditBox(font, c + 25, 122, 80, 20, Component.empty());
		// At most five digits, so the value parsed in save() is never negative and never above
		// 99999.
		intervalField.setFilter(s -> s.isEmpty() || s.matches("[0-9]{1,5}"));
		intervalField.setValue(Integer.toString(interval));
		addRenderableWidget(intervalField);
		entityButton = addRenderableWidget(Button.builder(Component.empty(), b -> {
			// Cycles 0, 1, 2, then back to 0; refresh() relabels the button after each press.
			entityMode = (entityMode + 1) % 3;
			refresh();
		}).bounds(c - 85, 158, 170, 20).build());
		addRenderableWidget(Button.builder(Component.literal(fr() ? "Enregistrer" : "Save"), b -> save()).bounds(c - 75, 194, 150, 22).build());
		refresh();
	}

	private void refresh() {
		entityButton.setMessage(Component.literal((fr() ? "Cible : " : "Target: ") + (entityMode == TechnicalEntityFilter.PLAYERS ? (fr() ? "joueurs" : "players") : entityMode == TechnicalEntityFilter.LIVING ? (fr() ? "vivants" : "living") : (fr() ? "tout" : "all"))));
	}

	private void save() {
		// Text such as "", "-" or "." passes the typing filters but throws here, so the screen
		// just stays open; corners parsed before the failing field are already stored in values.
		try {
			for (int i = 0; i < 6; i++)
				values[i] = parse(fields[i].getValue());
			damage = (float) parse(damageField.getValue());
			interval = Integer.parseInt(intervalField.getValue());
		} catch (NumberFormatException ignored) {
			return;
		}
		ClientPacketDistributor.sendToServer(new DamageZoneConfigPayload(pos, values[0], values[1], values[2], values[3], values[4], values[5], damage, interval, entityMode));
		onClose();
	}

	@Override
	public void render(GuiGraphics g, int mx, int my, float pt) {
		// Backdrop and panel are filled before super.render so the widgets draw on top of them.
		g.fill(0, 0, width, height, 0xD814120E);
		int c = width / 2;
		int w = Math.min(310, width - 20), x = (width - w) / 2;
		g.fill(x, 14, x + w, 235, 0xF0181816);
		g.renderOutline(x, 14, w, 221, 0xFFB85F65);
		g.drawCenteredString(font, fr() ? "Zone de degats" : "Damage zone", c, 25, 0xFFFF6F79);
		g.drawCenteredString(font, fr() ? "Coins precis (point ou virgule)" : "Precise corners (dot or comma)", c, 42, 0xFFBDB7AA);
		g.drawString(font, "X1 / Y1 / Z1", c - 131, 47, 0xFFF5F1E8);
		g.drawString(font, "X2 / Y2 / Z2", c - 131, 72, 0xFFF5F1E8);
		g.drawString(font, fr() ? "Degats" : "Damage", c - 105, 110, 0xFFF5F1E8);
		g.drawString(font, fr() ? "Intervalle ticks" : "Interval ticks", c + 25, 110, 0xFFF5F1E8);
		super.render(g, mx, my, pt);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	private static boolean validDecimal(String s) {
		// Allows a leading minus and a dot or a comma, so partial input such as "-" or "3," is
		// accepted while typing; parse turns the comma into a dot.
		return s.isEmpty() || s.matches("-?[0-9]*([\\.,][0-9]*)?");
	}

	private static boolean validUnsigned(String s) {
		return s.isEmpty() || s.matches("[0-9]*([\\.,][0-9]*)?");
	}

	private static double parse(String s) {
		return Double.parseDouble(s.replace(',', '.'));
	}

	private static String format(double d) {
		// Rounds to three decimals, then strips trailing zeros and a trailing dot: 2.5 becomes
		// "2.500", then "2.5", and 3 becomes "3.000", "3.", then "3".
		return String.format(Locale.ROOT, "%.3f", d).replaceAll("0+$", "").replaceAll("\\.$", "");
	}

	private static boolean fr() {
		String l = Minecraft.getInstance().getLanguageManager().getSelected();
		// A null selection counts as not French.
		return l != null && l.toLowerCase(Locale.ROOT).startsWith("fr");
	}
}
