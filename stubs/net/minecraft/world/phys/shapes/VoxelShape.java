// Stand-in for the game's VoxelShape: only what Up Gun calls (see README, stubs/).
package net.minecraft.world.phys.shapes;

/** A block's shape: the stand-in knows only the full cube and the empty shape. */
public final class VoxelShape {
    private final boolean empty;

    VoxelShape(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() {
        return empty;
    }
}
