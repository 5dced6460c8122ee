/*
 * Keeps per-player combat statistics for one match in static maps and turns them into
 * MatchStatsPayload entries that are sent to clients. start resets the match state and registers
 * the participants, and only registered players gather stats. Damage is recorded in two phases.
 * prepareDamage stores the attacker, weapon, intended damage and health plus absorption before a
 * hit, and recordCompletedDamage, recordCanceledLethalDamage or cancelPendingDamage then consumes
 * that entry. Each credited hit marks the attacker as a contributor on the victim, and recordDeath
 * turns contributors other than the killer into assists. completeAndShow freezes a snapshot that
 * showLast can resend later.
 */
package net.mcreator.upgun.game;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.mcreator.upgun.entity.BalleEntity;
import net.mcreator.upgun.network.MatchStatsPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;

public final class UpGunMatchStats {
    /**
     * Stats keyed by player UUID; insertion order is the order participants were registered, and
     * snapshot keeps that order in the payload.
     */
    private static final Map<UUID, MutableStats> CURRENT = new LinkedHashMap<>();
    /**
     * Latest attacker and weapon marked against each victim UUID; a newer mark overwrites the
     * older one.
     */
    private static final Map<UUID, SourceHint> SOURCE_HINTS = new LinkedHashMap<>();
    /**
     * At most one prepared hit per victim; preparing again before it is consumed replaces it.
     */
    private static final Map<UUID, PendingDamage> PENDING_DAMAGE = new LinkedHashMap<>();
    /**
     * Victim UUID to attacker UUID to the game time of that attacker's last credited hit; entries
     * are dropped only on the victim's death or by start, so there is no time window on assists.
     */
    private static final Map<UUID, Map<UUID, Long>> CONTRIBUTORS = new LinkedHashMap<>();
    /**
     * Not reset by start, so showLast can still resend the previous match while a new one runs.
     */
    private static List<MatchStatsPayload.Entry> lastCompleted = List.of();

    private UpGunMatchStats() {
    }

    /**
     * Everything except lastCompleted is cleared; a player listed twice just gets a fresh entry.
     */
    public static void start(Iterable<ServerPlayer> participants) {
        CURRENT.clear();
        SOURCE_HINTS.clear();
        PENDING_DAMAGE.clear();
        CONTRIBUTORS.clear();
        for (ServerPlayer player : participants) {
            CURRENT.put(player.getUUID(), new MutableStats(player.getUUID(), player.getScoreboardName()));
        }
    }

    /**
     * The victim need not be a participant, but the attacker must be; a null weapon is stored as
     * an empty string.
     */
    public static void markSource(LivingEntity target, ServerPlayer attacker, String weapon) {
        if (target instanceof ServerPlayer victim && attacker != null && CURRENT.containsKey(attacker.getUUID())) {
            SOURCE_HINTS.put(victim.getUUID(), new SourceHint(attacker.getUUID(), weapon == null ? "" : weapon,
                    victim.level().getGameTime()));
        }
    }

    public static void prepareDamage(ServerPlayer victim, DamageSource source, float intendedDamage) {
        if (!CURRENT.containsKey(victim.getUUID())) {
            return;
        }
        long now = victim.level().getGameTime();
        UUID attackerId = source.getEntity() instanceof ServerPlayer attacker ? attacker.getUUID() : null;
        String weapon = source.getDirectEntity() instanceof BalleEntity bullet ? bullet.weaponLabel() : "";
        SourceHint hint = SOURCE_HINTS.get(victim.getUUID());
        // The hint only fills gaps left by the source and expires after 120 ticks: a mark at tick
        // 1000 is used for damage at 1120 but not at 1121.
        if (hint != null && now - hint.gameTime <= 120L) {
            if (attackerId == null) {
                attackerId = hint.attackerId;
            }
            if (weapon.isBlank()) {
                weapon = hint.weapon;
            }
        }
        // Bullet status comes only from the direct entity, never from the hint.
        boolean countsAsBullet = source.getDirectEntity() instanceof BalleEntity projectile && projectile.countsAsBulletForStats();
        // Health plus absorption before the hit is kept as the cap on damage credited later; both
        // values are clamped to at least zero.
        PENDING_DAMAGE.put(victim.getUUID(), new PendingDamage(attackerId, weapon, Math.max(0.0F, intendedDamage),
                Math.max(0.0F, victim.getHealth() + victim.getAbsorptionAmount()), countsAsBullet, now));
    }

    /**
     * Without a prepared entry, a fallback is built from the source alone with no weapon or hint,
     * and the total taken is used as both intended damage and available health.
     */
    public static void recordCompletedDamage(ServerPlayer victim, DamageSource source, float healthDamage, float absorptionDamage) {
        if (!CURRENT.containsKey(victim.getUUID())) {
            return;
        }
        PendingDamage pending = PENDING_DAMAGE.remove(victim.getUUID());
        if (pending == null) {
            UUID attackerId = source.getEntity() instanceof ServerPlayer attacker ? attacker.getUUID() : null;
            pending = new PendingDamage(attackerId, "", Math.max(0.0F, healthDamage + absorptionDamage),
                    Math.max(0.0F, healthDamage + absorptionDamage),
                    source.getDirectEntity() instanceof BalleEntity bullet && bullet.countsAsBulletForStats(), victim.level().getGameTime());
        }
        // Credited damage is capped at what the victim had: available 4 with health damage 3 and
        // absorption damage 2 credits 4, not 5.
        float actual = Math.min(pending.availableHealth, Math.max(0.0F, healthDamage) + Math.max(0.0F, absorptionDamage));
        recordDamage(victim, pending, actual);
    }

    /**
     * Credits a hit that never landed as if it had, e.g. intended 10 against available 6 credits
     * 6; with no prepared entry nothing is recorded.
     */
    public static void recordCanceledLethalDamage(ServerPlayer victim) {
        PendingDamage pending = PENDING_DAMAGE.remove(victim.getUUID());
        if (pending != null) {
            recordDamage(victim, pending, Math.min(pending.availableHealth, pending.intendedDamage));
        }
    }

    /**
     * Drops the prepared hit without crediting anything.
     */
    public static void cancelPendingDamage(ServerPlayer victim) {
        PENDING_DAMAGE.remove(victim.getUUID());
    }

    /**
     * Skips a hit with no attacker, self-damage, a zero amount or an attacker who is not a
     * participant.
     */
    private static void recordDamage(ServerPlayer victim, PendingDamage pending, float actualDamage) {
        if (pending.attackerId == null || pending.attackerId.equals(victim.getUUID()) || actualDamage <= 0.0F) {
            return;
        }
        MutableStats attacker = CURRENT.get(pending.attackerId);
        if (attacker == null) {
            return;
        }
        attacker.damageDealt += actualDamage;
        // Uses the uncapped intended damage, so an overkill hit still raises the maximums.
        attacker.maxHitDamage = Math.max(attacker.maxHitDamage, pending.intendedDamage);
        if (pending.bullet) {
            attacker.maxBulletDamage = Math.max(attacker.maxBulletDamage, pending.intendedDamage);
        }
        // A repeat hit from the same attacker only refreshes its time and keeps its place in the
        // order.
        CONTRIBUTORS.computeIfAbsent(victim.getUUID(), ignored -> new LinkedHashMap<>()).put(pending.attackerId,
                pending.gameTime);
    }

    /**
     * Only a participating victim counts a death; the killer gains a kill only when not the victim
     * and a participant.
     */
    public static void recordDeath(ServerPlayer victim, ServerPlayer killer) {
        MutableStats victimStats = CURRENT.get(victim.getUUID());
        if (victimStats == null) {
            return;
        }
        victimStats.deaths++;
        UUID killerId = killer == null ? null : killer.getUUID();
        if (killerId != null && !killerId.equals(victim.getUUID())) {
            MutableStats killerStats = CURRENT.get(killerId);
            if (killerStats != null) {
                killerStats.kills++;
            }
        }
        // Removing the contributors means the victim's next life starts with no assist credit
        // owed.
        Map<UUID, Long> contributors = CONTRIBUTORS.remove(victim.getUUID());
        if (contributors != null) {
            for (Map.Entry<UUID, Long> contribution : contributors.entrySet()) {
                UUID contributor = contribution.getKey();
                if (!contributor.equals(victim.getUUID()) && !contributor.equals(killerId)) {
                    MutableStats assistant = CURRENT.get(contributor);
                    if (assistant != null) {
                        assistant.assists++;
                    }
                }
            }
        }
        // Leftover hit data from before this death is discarded so it cannot be credited later.
        PENDING_DAMAGE.remove(victim.getUUID());
        SOURCE_HINTS.remove(victim.getUUID());
    }

    public static void recordHealing(ServerPlayer player, float actualHealing) {
        MutableStats stats = CURRENT.get(player.getUUID());
        if (stats != null && actualHealing > 0.0F) {
            stats.healingReceived += actualHealing;
        }
    }

    /**
     * Shots outside an active round are ignored, and a negative count adds nothing.
     */
    public static void recordBulletFired(ServerPlayer player, int count) {
        if (!UpGunGameManager.isRoundActive()) {
            return;
        }
        MutableStats stats = CURRENT.get(player.getUUID());
        if (stats != null) {
            stats.bulletsFired += Math.max(0, count);
        }
    }

    /**
     * Hits and headshots need a main-gun bullet and a participating shooter, and a shooter on the
     * same non-null team as the target gains no headshot; received bullets count every contact on
     * a participating target.
     */
    public static void recordBulletContact(ServerPlayer shooter, ServerPlayer target, boolean mainGunBullet,
            boolean headshot) {
        if (!UpGunGameManager.isRoundActive() || shooter == target) {
            return;
        }
        MutableStats shooterStats = CURRENT.get(shooter.getUUID());
        MutableStats targetStats = CURRENT.get(target.getUUID());
        if (targetStats == null) {
            return;
        }
        if (mainGunBullet && shooterStats != null) {
            shooterStats.bulletsHit++;
            boolean teammate = shooter.getTeam() != null && shooter.getTeam() == target.getTeam();
            if (headshot && !teammate) {
                shooterStats.headshots++;
            }
        }
        if (targetStats != null) {
            targetStats.bulletsReceived++;
        }
    }

    public static void recordGrenadeFired(ServerPlayer player) {
        if (!UpGunGameManager.isRoundActive()) {
            return;
        }
        MutableStats stats = CURRENT.get(player.getUUID());
        if (stats != null) {
            stats.grenadesFired++;
        }
    }

    public static void recordLaserFired(ServerPlayer player) {
        if (!UpGunGameManager.isRoundActive()) {
            return;
        }
        MutableStats stats = CURRENT.get(player.getUUID());
        if (stats != null) {
            stats.lasersFired++;
        }
    }

    public static void recordShotgunFired(ServerPlayer player) {
        if (!UpGunGameManager.isRoundActive()) {
            return;
        }
        MutableStats stats = CURRENT.get(player.getUUID());
        if (stats != null) {
            stats.shotgunShots++;
        }
    }

    public static void recordKnifeAttack(ServerPlayer player) {
        if (!UpGunGameManager.isRoundActive()) {
            return;
        }
        MutableStats stats = CURRENT.get(player.getUUID());
        if (stats != null) {
            stats.knifeAttacks++;
        }
    }

    /**
     * The snapshot is stored before sending, and it goes to every online player, not only
     * participants.
     */
    public static void completeAndShow(MinecraftServer server) {
        lastCompleted = snapshot();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(player, new MatchStatsPayload(lastCompleted));
        }
    }

    /**
     * Returns false when no match has completed or the last one had no participants.
     */
    public static boolean showLast(ServerPlayer player) {
        if (lastCompleted.isEmpty()) {
            return false;
        }
        PacketDistributor.sendToPlayer(player, new MatchStatsPayload(lastCompleted));
        return true;
    }

    /**
     * Returns an unmodifiable copy in participant order.
     */
    private static List<MatchStatsPayload.Entry> snapshot() {
        List<MatchStatsPayload.Entry> result = new ArrayList<>(CURRENT.size());
        for (MutableStats stats : CURRENT.values()) {
            result.add(stats.toPayload());
        }
        return List.copyOf(result);
    }

    private record SourceHint(UUID attackerId, String weapon, long gameTime) {
    }

    /**
     * availableHealth caps credited damage; gameTime is the tick the hit was prepared, later
     * stored as the contributor time.
     */
    private record PendingDamage(UUID attackerId, String weapon, float intendedDamage, float availableHealth,
            boolean bullet, long gameTime) {
    }

    /**
     * Running totals for one player, copied into a payload entry by toPayload.
     */
    private static final class MutableStats {
        private final UUID playerId;
        private final String playerName;
        private int kills;
        private int deaths;
        private int assists;
        private float damageDealt;
        private float healingReceived;
        private int bulletsFired;
        private int bulletsHit;
        private int headshots;
        private int bulletsReceived;
        private int grenadesFired;
        private int lasersFired;
        private int shotgunShots;
        private int knifeAttacks;
        private float maxBulletDamage;
        private float maxHitDamage;

        private MutableStats(UUID playerId, String playerName) {
            this.playerId = playerId;
            this.playerName = playerName;
        }

        private MatchStatsPayload.Entry toPayload() {
            // Argument order must match the MatchStatsPayload.Entry constructor field by field.
            return new MatchStatsPayload.Entry(playerId, playerName, kills, deaths, assists, damageDealt,
                    healingReceived, bulletsFired, bulletsHit, headshots, bulletsReceived, grenadesFired,
                    lasersFired, shotgunShots, knifeAttacks, maxBulletDamage, maxHitDamage);
        }
    }
}
