// Stand-in for the game's DataComponentType: only what Up Gun calls (see README, stubs/).
package net.minecraft.core.component;

import net.minecraft.resources.ResourceLocation;

/** The key of one kind of item stack data holding a value of type T. Compared by identity. */
public final class DataComponentType<T> {
    private final ResourceLocation id;

    public DataComponentType(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation id() {
        return id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
