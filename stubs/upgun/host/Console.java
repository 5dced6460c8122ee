// Stand-in host: the console start. Reads one action a line from standard input and prints what
// the players receive and what the client's screen and HUD show (see README).
package upgun.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;

/**
 * Drives a Host booted with a client from standard input. Each line is stripped, and blank lines
 * and lines starting with # are skipped; the rest are split on single spaces, and run dispatches
 * them by their first word to a Host action or to the client Minecraft instance, until quit or end
 * of input. A RuntimeException from an action, such as an unparsable number or a missing word, is
 * printed after ! and the loop goes on to the player output and the next line. Key words map
 * through KEYS, then a single character to its upper-case char code (a gives 65), else the word is
 * parsed as a number.
 */
public final class Console {
    private static final String HELP = """
            join <name> [op] [client] [fr]   a player joins (op: level 2; client: the local client; fr: French)
            leave <name>                     a player leaves
            say <name> <text>                the player types a chat line or a /command
            tick [n]                         n server ticks pass (default 1)
            seed <n>                         seed the game's random draws (upgrade offers ...) to replay a game
            place <x> <y> <z> <block> [facing]   the host places a block (minecraft:lodestone, up_gun:damage_zone ...)
            tp <name> <x> <y> <z>            the host teleports a player
            give <name> <item> [count]       the host gives an item (up_gun:gunitem, minecraft:arrow ...)
            look <name> <yaw> <pitch> | look <name> <target>   the player turns (yaw 0 = +Z, 90 = -X) or faces a player
            sneak <name> on|off              the player holds or lets go of the sneak key
            slot <name> <0-8>                the player selects a hotbar slot
            use <name> [ticks]               the player uses the held item (held for ticks, then let go)
            useon <name> <x> <y> <z>         the player uses a block with the held item (a map block sends its settings,
                                             a held block item places its block against the face looked at)
            drop <name>                      the player tosses the held stack
            attack <name> <target>           the player attacks another player
            damage <target> <amount> <by>    the game's /damage <target> <amount> by <by>
            send <name> <payload> [values]   the payload a player's screen or key sends, e.g. send bob upgrade_choice 0
            info <name>                      health, position, inventory, cooldowns and effects
            block <x> <y> <z>                block state, block entity settings, signal out of each face and into it
            entities                         the entities in the level
            key <key> | keydown <key> | keyup <key>   the client presses or holds a key (r, h, z, lalt, left, esc ...)
            click <x> <y> [button]           the client clicks the screen (no screen: 0 attack, 1 use)
            type <text>                      the client types text
            screen | hud                     print the client's open screen / its HUD (texts, vanilla layers, FOV, renderers)
            quit""";
    private static final Map<String, Integer> KEYS = Map.ofEntries(Map.entry("esc", 256), Map.entry("enter", 257),
            Map.entry("tab", 258), Map.entry("backspace", 259), Map.entry("right", 262), Map.entry("left", 263),
            Map.entry("down", 264), Map.entry("up", 265), Map.entry("lshift", 340), Map.entry("lalt", 342),
            Map.entry("space", 32));

    public static void main(String[] args) throws Exception {
        Host host = Host.boot(true);
        System.out.println("Up Gun is running. Type help for the actions.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            if (line.equals("quit"))
                break;
            try {
                run(host, line.split(" "), line);
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            // What each player received during the action, in order; a line received n times
            // (HUD payloads every few ticks) is printed once with (xn).
            for (ServerPlayer player : host.server.getPlayerList().getPlayers()) {
                Map<String, Integer> received = new LinkedHashMap<>();
                host.drain(player).forEach(text -> received.merge(text, 1, Integer::sum));
                received.forEach((text, n) -> System.out.println("[" + player.getScoreboardName() + "] " + text + (n > 1 ? " (x" + n + ")" : "")));
            }
        }
    }

    private static void run(Host host, String[] w, String line) {
        Minecraft mc = Minecraft.getInstance();
        switch (w[0]) {
            case "help" -> System.out.println(HELP);
            case "join" -> {
                List<String> flags = Arrays.asList(w).subList(2, w.length);
                host.join(w[1], flags.contains("op"), flags.contains("client"), flags.contains("fr") ? "fr_fr" : "en_us");
            }
            case "leave" -> host.leave(w[1]);
            case "say" -> host.say(w[1], line.split(" ", 3)[2]);
            case "tick" -> host.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "seed" -> host.seed(Long.parseLong(w[1]));
            case "place" -> System.out.println(host.place(pos(w, 1), w[4], w.length > 5 ? Direction.valueOf(w[5].toUpperCase(Locale.ROOT)) : null));
            case "tp" -> host.teleport(w[1], Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            case "give" -> System.out.println("gave " + host.give(w[1], w[2], w.length > 3 ? Integer.parseInt(w[3]) : 1));
            case "look" -> {
                if (w.length > 3)
                    host.look(w[1], Float.parseFloat(w[2]), Float.parseFloat(w[3]));
                else
                    host.lookAt(w[1], w[2]);
            }
            case "sneak" -> host.sneak(w[1], w[2].equals("on"));
            case "slot" -> host.select(w[1], Integer.parseInt(w[2]));
            case "use" -> host.use(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0);
            case "useon" -> host.useOn(w[1], pos(w, 2));
            case "drop" -> host.drop(w[1]);
            case "attack" -> host.attack(w[1], w[2]);
            case "damage" -> host.damage(w[1], Float.parseFloat(w[2]), w[3]);
            case "send" -> host.send(w[1], w[2], Arrays.asList(w).subList(3, w.length));
            case "info" -> System.out.println(host.info(w[1]));
            case "block" -> System.out.println(host.block(pos(w, 1)));
            case "entities" -> host.entities().forEach(e -> System.out.printf("%s at %.2f %.2f %.2f%n", e, e.getX(), e.getY(), e.getZ()));
            case "key" -> mc.pressKey(key(w[1]));
            case "keydown" -> mc.keyDown(key(w[1]));
            case "keyup" -> mc.keyUp(key(w[1]));
            case "click" -> mc.clickMouse(Double.parseDouble(w[1]), Double.parseDouble(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 0);
            case "type" -> mc.typeText(line.split(" ", 2)[1]);
            case "screen" -> printScreen(mc);
            case "hud" -> {
                GuiGraphics frame = mc.renderFrame();
                frame.texts().forEach(t -> System.out.printf("  (%d,%d) %s%n", t.x(), t.y(), t.text()));
                System.out.printf("  vanilla layers drawn: %s; fov %.1f; %d renderer calls, %d line boxes%n", mc.lastFrameLayers(),
                        mc.computeFov(1.0F), mc.lastFrameRendererCalls(), mc.lastFrameLineBoxes().size());
            }
            default -> System.out.println("! unknown action " + w[0] + " (help lists them)");
        }
    }

    private static void printScreen(Minecraft mc) {
        if (mc.screen == null) {
            System.out.println("no screen open");
            return;
        }
        System.out.println("screen " + mc.screen.getClass().getSimpleName() + " " + mc.screen.width + "x" + mc.screen.height);
        for (AbstractWidget widget : mc.screen.children())
            System.out.printf("  [%s] at %d,%d %dx%d%s%n", widget.getMessage().getString(), widget.getX(), widget.getY(),
                    widget.getWidth(), widget.getHeight(), widget instanceof EditBox box ? " text: " + box.getValue() : "");
        mc.renderScreen().texts().forEach(t -> System.out.printf("  (%d,%d) %s%n", t.x(), t.y(), t.text()));
    }

    private static BlockPos pos(String[] w, int at) {
        return new BlockPos(Integer.parseInt(w[at]), Integer.parseInt(w[at + 1]), Integer.parseInt(w[at + 2]));
    }

    private static int key(String name) {
        String k = name.toLowerCase(Locale.ROOT);
        if (KEYS.containsKey(k))
            return KEYS.get(k);
        if (k.length() == 1)
            return Character.toUpperCase(k.charAt(0));
        return Integer.parseInt(k);
    }
}
