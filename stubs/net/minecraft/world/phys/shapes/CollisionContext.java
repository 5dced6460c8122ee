// Stand-in for the game's CollisionContext: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.phys.shapes;

/** Who asks for a collision shape; the stand-in never distinguishes. */
public interface CollisionContext {
    static CollisionContext empty() {
        return new CollisionContext() {
        };
    }
}
