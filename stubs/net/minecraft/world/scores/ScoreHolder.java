// Stand-in for the game's ScoreHolder: whatever a score is kept for (entities, by scoreboard name).
package net.minecraft.world.scores;

public interface ScoreHolder {
    String getScoreboardName();
}
