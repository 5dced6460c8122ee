/*
 * Times named sections of server work and tallies plain counters, writing to the mod logger only
 * while debug is on. Callers bracket work with start() and end(...), and end hands the elapsed
 * nanoseconds to record, which adds them to that section's Stats and logs slow runs.
 * maybeLogSummary, called with the server repeatedly, drains and resets every section once per
 * summary interval and logs one line with the busiest sections. Both maps are only touched under
 * the STATS monitor, and setEnabled wipes them and restarts the summary clock.
 */
package net.mcreator.upgun.game;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.mcreator.upgun.UpGunMod;
import net.minecraft.ChatFormatting;
import net.minecraft.server.MinecraftServer;

public final class UpGunDebugProfiler {
    /**
     * Insertion-ordered accumulators keyed by section name; this map's monitor also guards
     * LAST_SLOW_LOG_TICK.
     */
    private static final Map<String, Stats> STATS = new LinkedHashMap<>();
    /**
     * Server tick of the last slow warning logged for each section, used to rate-limit those
     * warnings.
     */
    private static final Map<String, Long> LAST_SLOW_LOG_TICK = new LinkedHashMap<>();

    private static boolean enabled;
    private static long slowThresholdNanos = 2_000_000L; // 2 ms
    private static int summaryIntervalTicks = 100;       // 5 secondes
    /**
     * Tick of the last emitted summary, or of the last enable/disable toggle.
     */
    private static long lastSummaryTick;

    private UpGunDebugProfiler() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Stats are cleared on both enabling and disabling so each session starts empty, and the
     * summary clock restarts from the current tick so the first summary comes a full interval
     * later.
     */
    public static void setEnabled(MinecraftServer server, boolean value) {
        enabled = value;
        synchronized (STATS) {
            STATS.clear();
            LAST_SLOW_LOG_TICK.clear();
        }
        lastSummaryTick = server.getTickCount();

        UpGunText.broadcast(
                server,
                "Debug Up Gun " + (enabled ? "active" : "desactive") + ".",
                "Up Gun debug " + (enabled ? "enabled" : "disabled") + ".",
                enabled ? ChatFormatting.YELLOW : ChatFormatting.GRAY
        );
        UpGunMod.LOGGER.warn("[UpGun Debug] {}", enabled ? "enabled" : "disabled");
    }

    public static void setSlowThresholdMs(MinecraftServer server, int ms) {
        // Values below 1 clamp to 1 ms, so 0 or -5 both give 1_000_000 ns; the broadcast shows the
        // clamped value.
        slowThresholdNanos = Math.max(1, ms) * 1_000_000L;
        UpGunText.broadcast(
                server,
                "Debug Up Gun : seuil lent = " + Math.max(1, ms) + " ms.",
                "Up Gun debug: slow threshold = " + Math.max(1, ms) + " ms.",
                ChatFormatting.YELLOW
        );
    }

    public static String status() {
        return "debug=" + (enabled ? "on" : "off")
                + ", threshold=" + (slowThresholdNanos / 1_000_000L) + " ms"
                + ", summary=" + summaryIntervalTicks + " ticks";
    }

    /**
     * Returns 0 while disabled, and end treats 0 as "not started", so a section begun while
     * disabled is dropped even if debug is switched on before end.
     */
    public static long start() {
        return enabled ? System.nanoTime() : 0L;
    }

    public static void end(MinecraftServer server, String section, long startedAt) {
        if (!enabled || startedAt == 0L) {
            return;
        }
        record(server, section, System.nanoTime() - startedAt);
    }

    /**
     * Counters carry no timing; a section with only counts shows as count= in the summary.
     */
    public static void count(String section, long amount) {
        if (!enabled) {
            return;
        }
        synchronized (STATS) {
            STATS.computeIfAbsent(section, ignored -> new Stats()).addCount(amount);
        }
    }

    private static void record(MinecraftServer server, String section, long took) {
        long tick = server.getTickCount();

        synchronized (STATS) {
            STATS.computeIfAbsent(section, ignored -> new Stats()).addTime(took);

            if (took >= slowThresholdNanos) {
                // The -10_000 default lets a section's first slow run always log. A slow run at
                // tick 100 logs, one at 110 is suppressed without moving the mark, and one at 120
                // logs again.
                long last = LAST_SLOW_LOG_TICK.getOrDefault(section, -10_000L);
                if (tick - last >= 20) {
                    LAST_SLOW_LOG_TICK.put(section, tick);
                    UpGunMod.LOGGER.warn("[UpGun Debug][SLOW] tick={} {} took {} ms", tick, section, formatMs(took));
                }
            }
        }
    }

    public static void maybeLogSummary(MinecraftServer server) {
        if (!enabled) {
            return;
        }

        long tick = server.getTickCount();
        // With lastSummaryTick 200 and an interval of 100, ticks 201 to 299 return here and tick
        // 300 logs.
        if (tick - lastSummaryTick < summaryIntervalTicks) {
            return;
        }
        // Updated before the emptiness check, so an idle interval still waits a full interval
        // before the next attempt.
        lastSummaryTick = tick;

        List<Map.Entry<String, StatsSnapshot>> snapshot = new ArrayList<>();
        synchronized (STATS) {
            for (Map.Entry<String, Stats> entry : STATS.entrySet()) {
                // Reading and zeroing under the lock means timings recorded while the line is
                // being built count toward the next interval; idle sections stay in the map but
                // are skipped.
                StatsSnapshot stats = entry.getValue().snapshotAndReset();
                if (stats.calls > 0 || stats.count > 0) {
                    snapshot.add(Map.entry(entry.getKey(), stats));
                }
            }
        }

        if (snapshot.isEmpty()) {
            return;
        }

        // Highest total time first, ties broken by name; count-only sections have a total of 0 and
        // sort last.
        snapshot.sort(Comparator
                .<Map.Entry<String, StatsSnapshot>>comparingLong(entry -> entry.getValue().totalNanos)
                .reversed()
                .thenComparing(entry -> entry.getKey()));

        StringBuilder line = new StringBuilder("[UpGun Debug][SUMMARY tick=").append(tick).append("]");
        int shown = 0;
        for (Map.Entry<String, StatsSnapshot> entry : snapshot) {
            StatsSnapshot stats = entry.getValue();
            if (stats.calls > 0) {
                line.append(" | ")
                        .append(entry.getKey())
                        .append(" calls=").append(stats.calls)
                        .append(" total=").append(formatMs(stats.totalNanos)).append("ms")
                        .append(" avg=").append(formatMs(stats.totalNanos / Math.max(1L, stats.calls))).append("ms")
                        .append(" max=").append(formatMs(stats.maxNanos)).append("ms");
            } else {
                line.append(" | ").append(entry.getKey()).append(" count=").append(stats.count);
            }
            shown++;
            // At most 12 sections are printed; the rest were already reset above, so their numbers
            // for this interval are not logged.
            if (shown >= 12) {
                break;
            }
        }

        UpGunMod.LOGGER.warn(line.toString());
    }

    private static String formatMs(long nanos) {
        // Locale.ROOT keeps a dot as decimal separator; 2_500_000 ns prints as "2.500".
        return String.format(Locale.ROOT, "%.3f", nanos / 1_000_000.0);
    }

    /**
     * Mutable per-section accumulator with no locking of its own; callers rely on the STATS lock.
     */
    private static final class Stats {
        private long calls;
        private long totalNanos;
        private long maxNanos;
        private long count;

        void addTime(long tookNanos) {
            this.calls++;
            this.totalNanos += tookNanos;
            if (tookNanos > this.maxNanos) {
                this.maxNanos = tookNanos;
            }
        }

        void addCount(long amount) {
            this.count += amount;
        }

        /**
         * Copies and zeroes in one step so a summary reports only one interval.
         */
        StatsSnapshot snapshotAndReset() {
            StatsSnapshot snapshot = new StatsSnapshot(this.calls, this.totalNanos, this.maxNanos, this.count);
            this.calls = 0;
            this.totalNanos = 0;
            this.maxNanos = 0;
            this.count = 0;
            return snapshot;
        }
    }

    private record StatsSnapshot(long calls, long totalNanos, long maxNanos, long count) {
    }
}
