// Stand-in host: the console start. Reads one action a line from standard input and prints what
// the players receive (see README).
package upgun.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.server.level.ServerPlayer;

public final class Console {
    private static final String HELP = """
            join <name> [op]          a player joins (op: permission level 2)
            leave <name>              a player leaves
            say <name> <text>         the player types a chat line or a /command
            tick [n]                  n server ticks pass (default 1)
            quit""";

    public static void main(String[] args) throws Exception {
        Host host = Host.boot(false);
        System.out.println("Up Gun is running. Type help for the actions.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            if (line.equals("quit"))
                break;
            try {
                run(host, line.split(" ", 3));
            } catch (RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
            for (ServerPlayer player : host.server.getPlayerList().getPlayers())
                for (String received : host.drain(player))
                    System.out.println("[" + player.getScoreboardName() + "] " + received);
        }
    }

    private static void run(Host host, String[] words) {
        switch (words[0]) {
            case "help" -> System.out.println(HELP);
            case "join" -> host.join(words[1], words.length > 2 && words[2].equals("op"));
            case "leave" -> host.leave(words[1]);
            case "say" -> host.say(words[1], words[2]);
            case "tick" -> host.tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            default -> System.out.println("! unknown action " + words[0] + " (help lists them)");
        }
    }
}
