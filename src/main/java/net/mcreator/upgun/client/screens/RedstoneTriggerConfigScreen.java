/*
 * Edits the settings of one redstone trigger block on the client: a distance, a set of six
 * direction bits and an activation mode, all held in fields and sent to the server as one
 * RedstoneTriggerConfigPayload when Save is pressed. The constructor clamps the incoming values,
 * init builds the widgets from them, and each button handler changes a field and then relabels its
 * own button, so the labels always follow the fields. Labels are English or French, picked from
 * the client's selected language each time they are built.
 */
package net.mcreator.upgun.client.screens;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.mcreator.upgun.block.entity.RedstoneTriggerBlockEntity;
import net.mcreator.upgun.network.RedstoneTriggerConfigPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * The colour constants are ARGB ints; the alpha byte is the first pair of hex digits, so
 * BACKGROUND is partly see-through and the panel is nearly opaque.
 */
public class RedstoneTriggerConfigScreen extends Screen {
    private static final int BACKGROUND = 0xD814120E;
    private static final int PANEL = 0xF0181816;
    private static final int BORDER = 0xFF776F59;
    private static final int GOLD = 0xFFFFD11A;
    private static final int TEXT = 0xFFF5F1E8;
    private static final int SUBTEXT = 0xFFBDB7AA;

    private final BlockPos pos;
    /**
     * Kept clamped to the block entity's MIN_DISTANCE..MAX_DISTANCE range by every path that
     * writes it, except save() with an empty field, which sets it to 1.
     */
    private int distance;
    /**
     * One bit per direction, tested and flipped through RedstoneTriggerBlockEntity.bit; the
     * constructor keeps only the low six bits.
     */
    private int directionMask;
    private int activationMode;
    private EditBox distanceField;
    private Button modeButton;
    private final Map<Direction, Button> directionButtons = new EnumMap<>(Direction.class);

    /**
     * Inputs from outside are normalised here: the distance is clamped, bits above the sixth are
     * dropped, and any mode other than MODE_PULSE becomes MODE_CONTINUOUS.
     */
    public RedstoneTriggerConfigScreen(BlockPos pos, int distance, int directionMask, int activationMode) {
        super(Component.literal("Redstone trigger"));
        this.pos = pos;
        this.distance = Math.max(RedstoneTriggerBlockEntity.MIN_DISTANCE, Math.min(RedstoneTriggerBlockEntity.MAX_DISTANCE, distance));
        this.directionMask = directionMask & 0b111111;
        this.activationMode = activationMode == RedstoneTriggerBlockEntity.MODE_PULSE ? RedstoneTriggerBlockEntity.MODE_PULSE : RedstoneTriggerBlockEntity.MODE_CONTINUOUS;
    }

    public static void open(BlockPos pos, int distance, int directionMask, int activationMode) {
        Minecraft.getInstance().setScreen(new RedstoneTriggerConfigScreen(pos, distance, directionMask, activationMode));
    }

    @Override
    protected void init() {
        boolean french = isFrench();
        int centerX = this.width / 2;

        distanceField = new EditBox(this.font, centerX - 35, 67, 70, 20,
                Component.literal(french ? "Distance" : "Distance"));
        // Accepts only empty text or one or two digits, so the user can type up to 99; the
        // responder then clamps it, e.g. 99 becomes MAX_DISTANCE.
        distanceField.setFilter(value -> value.isEmpty() || value.matches("[0-9]{1,2}"));
        // The value is set before the responder is attached, so filling the field here does not
        // rerun the clamp.
        distanceField.setValue(Integer.toString(distance));
        // Empty text makes parseInt throw; the exception is swallowed and distance keeps its last
        // valid value, which save() then replaces with 1 if the field is still empty.
        distanceField.setResponder(value -> {
            try {
                distance = Math.max(RedstoneTriggerBlockEntity.MIN_DISTANCE, Math.min(RedstoneTriggerBlockEntity.MAX_DISTANCE, Integer.parseInt(value)));
            } catch (NumberFormatException ignored) {
            }
        });
        addRenderableWidget(distanceField);

        addRenderableWidget(Button.builder(Component.literal("-"), button -> changeDistance(-1))
                .bounds(centerX - 63, 67, 24, 20).build());
        addRenderableWidget(Button.builder(Component.literal("+"), button -> changeDistance(1))
                .bounds(centerX + 39, 67, 24, 20).build());

        Direction[] directions = {Direction.NORTH, Direction.SOUTH, Direction.EAST,
                Direction.WEST, Direction.UP, Direction.DOWN};
        // Lays the six buttons out as two rows of three, 88 pixels apart across and 28 down; e.g.
        // UP is index 4, so column 1 and row 1, placed at centerX - 41, y 146.
        for (int i = 0; i < directions.length; i++) {
            Direction direction = directions[i];
            int column = i % 3;
            int row = i / 3;
            Button button = Button.builder(directionLabel(direction, french), button2 -> toggle(direction))
                    .bounds(centerX - 129 + column * 88, 118 + row * 28, 82, 22).build();
            directionButtons.put(direction, button);
            addRenderableWidget(button);
        }
        // Gives each direction button its checkbox label for the starting mask; the buttons were
        // built with plain labels.
        refreshDirectionButtons();

        // Created with an empty label because refreshModeButton sets the real text straight after,
        // from the current mode.
        modeButton = addRenderableWidget(Button.builder(Component.empty(), button -> toggleMode())
                .bounds(centerX - 75, 174, 150, 20).build());
        refreshModeButton();

        addRenderableWidget(Button.builder(Component.literal(french ? "Enregistrer" : "Save"), button -> save())
                .bounds(centerX - 75, 202, 150, 22).build());
    }

    /**
     * Clamps after adding the step, so pressing "-" at the minimum leaves the value unchanged,
     * then rewrites the field so the text matches the field value.
     */
    private void changeDistance(int delta) {
        distance = Math.max(RedstoneTriggerBlockEntity.MIN_DISTANCE, Math.min(RedstoneTriggerBlockEntity.MAX_DISTANCE, distance + delta));
        distanceField.setValue(Integer.toString(distance));
    }

    private void toggle(Direction direction) {
        // XOR flips just this direction's bit, so a second press undoes the first.
        directionMask ^= RedstoneTriggerBlockEntity.bit(direction);
        refreshDirectionButtons();
    }

    private void refreshDirectionButtons() {
        boolean french = isFrench();
        for (Map.Entry<Direction, Button> entry : directionButtons.entrySet()) {
            boolean enabled = (directionMask & RedstoneTriggerBlockEntity.bit(entry.getKey())) != 0;
            // Rebuilds every label, not just the toggled one, prefixing "[X] " when the
            // direction's bit is set and "[ ] " otherwise.
            entry.getValue().setMessage(Component.literal((enabled ? "[X] " : "[ ] ")
                    + directionLabel(entry.getKey(), french).getString()));
        }
    }

    private void save() {
        // An empty field means the user cleared it; 1 is sent in place of the last parsed value.
        if (distanceField.getValue().isEmpty()) {
            distance = 1;
        }
        ClientPacketDistributor.sendToServer(
                new RedstoneTriggerConfigPayload(pos, distance, directionMask, activationMode));
        // Closes only after the payload is queued, so the screen never sends twice from one press.
        onClose();
    }

    private void toggleMode() {
        // Any value other than MODE_CONTINUOUS switches to MODE_CONTINUOUS, so the mode only ever
        // alternates between the two constants.
        activationMode = activationMode == RedstoneTriggerBlockEntity.MODE_CONTINUOUS ? RedstoneTriggerBlockEntity.MODE_PULSE : RedstoneTriggerBlockEntity.MODE_CONTINUOUS;
        refreshModeButton();
    }

    private void refreshModeButton() {
        boolean french = isFrench();
        boolean pulse = activationMode == RedstoneTriggerBlockEntity.MODE_PULSE;
        modeButton.setMessage(Component.literal(french
                ? "Mode : " + (pulse ? "impulsion a l'entree" : "signal continu")
                : "Mode: " + (pulse ? "entry pulse" : "continuous signal")));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        boolean french = isFrench();
        // The backdrop and panel are filled before super.render so the widgets are drawn on top of
        // them.
        graphics.fill(0, 0, this.width, this.height, BACKGROUND);
        // Keeps a 12-pixel margin on each side on narrow windows; e.g. a width of 200 gives a
        // 176-wide panel starting at x = 12.
        int panelWidth = Math.min(310, this.width - 24);
        int x = (this.width - panelWidth) / 2;
        graphics.fill(x, 18, x + panelWidth, 244, PANEL);
        graphics.renderOutline(x, 18, panelWidth, 226, BORDER);
        graphics.drawCenteredString(this.font,
                Component.literal(french ? "Declencheur redstone invisible" : "Invisible redstone trigger"),
                this.width / 2, 29, GOLD);
        graphics.drawCenteredString(this.font,
                Component.literal(french ? "Portee lineaire (1 a 64 blocs)" : "Linear range (1 to 64 blocks)"),
                this.width / 2, 52, SUBTEXT);
        graphics.drawCenteredString(this.font,
                Component.literal(french ? "Directions alimentees a puissance 15" : "Directions powered at strength 15"),
                this.width / 2, 101, TEXT);
        graphics.drawCenteredString(this.font,
                Component.literal(french ? "Le bloc reste traversable et invisible." : "The block remains invisible and passable."),
                this.width / 2, 232, SUBTEXT);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Returning false keeps the game running behind this screen in single-player.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private static Component directionLabel(Direction direction, boolean french) {
        return Component.literal(switch (direction) {
            case NORTH -> french ? "Nord" : "North";
            case SOUTH -> french ? "Sud" : "South";
            case EAST -> french ? "Est" : "East";
            case WEST -> french ? "Ouest" : "West";
            case UP -> french ? "Haut" : "Up";
            case DOWN -> french ? "Bas" : "Down";
        });
    }

    /**
     * Any language code starting with "fr", in any case, selects French; a null selection falls
     * back to English.
     */
    private static boolean isFrench() {
        String language = Minecraft.getInstance().getLanguageManager().getSelected();
        return language != null && language.toLowerCase(Locale.ROOT).startsWith("fr");
    }
}
