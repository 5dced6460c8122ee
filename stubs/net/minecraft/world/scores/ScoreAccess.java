// Stand-in for the game's ScoreAccess: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.scores;

public interface ScoreAccess {
    int get();

    void set(int value);

    default int add(int amount) {
        int value = get() + amount;
        set(value);
        return value;
    }
}
