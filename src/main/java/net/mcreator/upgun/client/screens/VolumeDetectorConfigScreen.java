/*
 * Edits a volume detector block at a fixed position with six coordinate fields for two corners.
 * Six face toggles are kept as a six-bit mask, a target button cycles three modes, and another
 * button toggles continuous or pulse activation. Each button mutates screen state and calls
 * refresh to relabel the buttons. Save parses all six fields and sends one
 * VolumeDetectorConfigPayload, then closes. Text is French when the selected language code starts
 * with "fr".
 */
package net.mcreator.upgun.client.screens;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.mcreator.upgun.block.entity.RedstoneTriggerBlockEntity;
import net.mcreator.upgun.block.entity.TechnicalEntityFilter;
import net.mcreator.upgun.network.VolumeDetectorConfigPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public class VolumeDetectorConfigScreen extends Screen {
	private final BlockPos pos;
	/**
	 * Ordered x1, y1, z1, x2, y2, z2, the same order as the fields array and the payload
	 * arguments.
	 */
	private final double[] values = new double[6];
	private final EditBox[] fields = new EditBox[6];
	private int directionMask;
	private int entityMode;
	private int activationMode;
	private final Map<Direction, Button> directionButtons = new EnumMap<>(Direction.class);
	private Button entityButton;
	private Button modeButton;

	public VolumeDetectorConfigScreen(BlockPos pos, double x1, double y1, double z1, double x2, double y2, double z2, int directions,
			int entityMode, int activationMode) {
		super(Component.literal("Volume detector"));
		this.pos = pos;
		double[] source = new double[] { x1, y1, z1, x2, y2, z2 };
		System.arraycopy(source, 0, this.values, 0, 6);
		// Only the low six bits are kept, one per face as given by RedstoneTriggerBlockEntity.bit.
		this.directionMask = directions & 0b111111;
		this.entityMode = TechnicalEntityFilter.clamp(entityMode);
		// Any activation value other than 1 is treated as 0, continuous.
		this.activationMode = activationMode == 1 ? 1 : 0;
	}

	public static void open(BlockPos pos, double x1, double y1, double z1, double x2, double y2, double z2, int directions, int entityMode, int activationMode) {
		Minecraft.getInstance().setScreen(new VolumeDetectorConfigScreen(pos, x1, y1, z1, x2, y2, z2, directions, entityMode, activationMode));
	}

	@Override
	protected void init() {
		int c = this.width / 2;
		String[] labels = { "X1", "Y1", "Z1", "X2", "Y2", "Z2" };
		for (int i = 0; i < 6; i++) {
			int col = i % 3;
			int row = i / 3;
			// Index i goes to column i % 3 and row i / 3, so X1 Y1 Z1 sit at y 58 and X2 Y2 Z2 at
			// y 83, with columns 89 pixels apart.
			this.fields[i] = addRenderableWidget(new EditBox(this.font, c - 132 + col * 89, 58 + row * 25, 82, 20, Component.literal(labels[i])));
			this.fields[i].setValue(format(this.values[i]));
			// The filter refuses edits that would produce invalid text but allows partial input
			// such as "-" or "1," while typing.
			this.fields[i].setFilter(VolumeDetectorConfigScreen::validDecimal);
		}
		Direction[] dirs = { Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.UP, Direction.DOWN };
		for (int i = 0; i < 6; i++) {
			Direction d = dirs[i];
			Button b = Button.builder(Component.empty(), x -> {
				// XOR flips only this face's bit, so repeated clicks toggle it on and off.
				this.directionMask ^= RedstoneTriggerBlockEntity.bit(d);
				refresh();
			}).bounds(c - 132 + (i % 3) * 89, 119 + (i / 3) * 24, 82, 20).build();
			this.directionButtons.put(d, b);
			addRenderableWidget(b);
		}
		this.entityButton = addRenderableWidget(Button.builder(Component.empty(), b -> {
			// Cycles 0, 1, 2 and wraps back to 0.
			this.entityMode = (this.entityMode + 1) % 3;
			refresh();
		}).bounds(c - 132, 171, 126, 20).build());
		this.modeButton = addRenderableWidget(Button.builder(Component.empty(), b -> {
			this.activationMode = this.activationMode == 0 ? 1 : 0;
			refresh();
		}).bounds(c + 6, 171, 126, 20).build());
		addRenderableWidget(Button.builder(Component.literal(fr() ? "Enregistrer" : "Save"), b -> save()).bounds(c - 75, 203, 150, 22).build());
		// Runs last because refresh dereferences entityButton and modeButton, which must already
		// exist.
		refresh();
	}

	private void refresh() {
		for (Map.Entry<Direction, Button> e : this.directionButtons.entrySet())
			e.getValue().setMessage(Component.literal(((this.directionMask & RedstoneTriggerBlockEntity.bit(e.getKey())) != 0 ? "[X] " : "[ ] ")
					+ dir(e.getKey())));
		this.entityButton.setMessage(Component.literal((fr() ? "Cible : " : "Target: ") + targetName()));
		this.modeButton.setMessage(Component.literal((fr() ? "Mode : " : "Mode: ")
				+ (this.activationMode == 1
						? (fr() ? "impulsion" : "pulse")
						: (fr() ? "continu" : "continuous"))));
	}

	private void save() {
		// All six fields are parsed before anything is sent. Text such as "", "-" or "," throws,
		// which silently cancels the save and leaves the screen open.
		try {
			for (int i = 0; i < 6; i++)
				this.values[i] = parse(this.fields[i].getValue());
		} catch (NumberFormatException ignored) {
			return;
		}
		ClientPacketDistributor.sendToServer(new VolumeDetectorConfigPayload(this.pos, this.values[0], this.values[1], this.values[2],
				this.values[3], this.values[4], this.values[5], this.directionMask, this.entityMode, this.activationMode));
		onClose();
	}

	@Override
	public void render(GuiGraphics g, int mx, int my, float pt) {
		g.fill(0, 0, this.width, this.height, 0xd814120e);
		int w = Math.min(310, this.width - 20);
		int x = (this.width - w) / 2;
		// Panel spans y 14 to 242, matching the 228-high outline below.
		g.fill(x, 14, x + w, 242, 0xf0181816);
		g.renderOutline(x, 14, w, 228, 0xff776f59);
		g.drawCenteredString(this.font, fr() ? "Detecteur de volume" : "Volume detector", this.width / 2, 25, 0xffffd11a);
		g.drawCenteredString(this.font, fr() ? "Coins de zone (decimales acceptees)" : "Zone corners (decimals allowed)", this.width / 2, 43, 0xffbdb7aa);
		g.drawCenteredString(this.font, fr() ? "Faces de sortie" : "Output faces", this.width / 2, 105, 0xfff5f1e8);
		super.render(g, mx, my, pt);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	private String targetName() {
		return switch (this.entityMode) {
			case TechnicalEntityFilter.PLAYERS -> fr() ? "joueurs" : "players";
			case TechnicalEntityFilter.LIVING -> fr() ? "vivants" : "living";
			// Any mode other than players or living is labelled as all.
			default -> fr() ? "tout" : "all";
		};
	}

	private static String dir(Direction d) {
		boolean f = fr();
		return switch (d) {
			case NORTH -> f ? "Nord" : "North";
			case SOUTH -> f ? "Sud" : "South";
			case EAST -> f ? "Est" : "East";
			case WEST -> f ? "Ouest" : "West";
			case UP -> f ? "Haut" : "Up";
			case DOWN -> f ? "Bas" : "Down";
		};
	}

	private static boolean validDecimal(String s) {
		// Accepts an optional leading minus, digits, and at most one dot or comma followed by
		// digits; the empty string is allowed.
		return s.isEmpty() || s.matches("-?[0-9]*([\\.,][0-9]*)?");
	}

	private static double parse(String s) {
		// A comma becomes a dot, so "1,5" parses as 1.5.
		return Double.parseDouble(s.replace(',', '.'));
	}

	private static String format(double d) {
		// Formats with three decimals, then strips trailing zeros and a dangling dot: 2.5 becomes
		// "2.500", then "2.5", and 3.0 becomes "3.", then "3". Locale.ROOT keeps the dot
		// separator.
		return String.format(Locale.ROOT, "%.3f", d).replaceAll("0+$", "").replaceAll("\\.$", "");
	}

	private static boolean fr() {
		String l = Minecraft.getInstance().getLanguageManager().getSelected();
		// A null language code counts as not French.
		return l != null && l.toLowerCase(Locale.ROOT).startsWith("fr");
	}
}
