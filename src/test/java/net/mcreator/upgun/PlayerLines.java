package net.mcreator.upgun;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.world.scores.Scoreboard;
import upgun.host.Host;

/** What the game test classes share: their booted host, what its players received, and the offers they pick. */
abstract class PlayerLines {
    /** Picks that change how a lethal hit or the next selection goes; the tests pick around them. */
    static final Set<String> SKIPPED = Set.of("specialization", "second_chance", "upgrade_recycling", "emergency_extraction", "last_flame");
    static final Pattern OFFER = Pattern.compile("Offer\\[slot=(\\d+), id=(\\w+)");
    static Host host;

    static String got(String name) {
        return String.join("\n", host.drain(host.player(name)));
    }

    /** Drains the player's lines and checks that each text is among them. */
    static String has(String name, String... texts) {
        String lines = got(name);
        for (String text : texts)
            assertTrue(lines.contains(text), text + " not in:\n" + lines);
        return lines;
    }

    static int score(String objective, String name) {
        Scoreboard scoreboard = host.server.getScoreboard();
        return scoreboard.getOrCreatePlayerScore(host.player(name), scoreboard.getObjective(objective)).get();
    }

    /** The first offer in the lines whose id is not skipped: group 1 is its slot, group 2 its id. */
    static Matcher usableOffer(String offers, Set<String> skipped) {
        Matcher offer = OFFER.matcher(offers);
        while (offer.find())
            if (!skipped.contains(offer.group(2)))
                return offer;
        throw new AssertionError("no usable offer in " + offers);
    }
}
