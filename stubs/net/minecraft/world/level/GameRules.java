// Stand-in for the game's GameRules: only what Up Gun calls (see README, stubs/).
// One instance per server; each boolean rule keeps its value.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final Key<BooleanValue> RULE_DOFIRETICK = new Key<>("doFireTick", true);
    public static final Key<BooleanValue> RULE_DOMOBSPAWNING = new Key<>("doMobSpawning", true);
    public static final Key<BooleanValue> RULE_NATURAL_REGENERATION = new Key<>("naturalRegeneration", true);
    public static final Key<BooleanValue> RULE_DAYLIGHT = new Key<>("doDaylightCycle", true);
    public static final Key<BooleanValue> RULE_SHOWDEATHMESSAGES = new Key<>("showDeathMessages", true);
    public static final Key<BooleanValue> RULE_DOINSOMNIA = new Key<>("doInsomnia", true);
    public static final Key<BooleanValue> RULE_DO_IMMEDIATE_RESPAWN = new Key<>("doImmediateRespawn", false);
    public static final Key<BooleanValue> RULE_DO_PATROL_SPAWNING = new Key<>("doPatrolSpawning", true);
    public static final Key<BooleanValue> RULE_DO_TRADER_SPAWNING = new Key<>("doTraderSpawning", true);
    public static final Key<BooleanValue> RULE_LOCATOR_BAR = new Key<>("locatorBar", true);

    private final Map<Key<?>, BooleanValue> rules = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getRule(Key<T> key) {
        return (T) rules.computeIfAbsent(key, k -> new BooleanValue(k.defaultValue));
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public static final class Key<T> {
        private final String id;
        private final boolean defaultValue;

        private Key(String id, boolean defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }
    }

    public static class BooleanValue {
        private boolean value;

        public BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean get() {
            return value;
        }

        /**
         * The server argument is ignored: unlike the game, which runs the rule's change callback,
         * setting a value here only stores it.
         */
        public void set(boolean value, MinecraftServer server) {
            this.value = value;
        }
    }
}
