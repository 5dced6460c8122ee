// Stand-in for the game's MobEffect: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.effect;

/** A kind of status effect, known by its id. */
public class MobEffect {
    private final String id;

    public MobEffect(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
