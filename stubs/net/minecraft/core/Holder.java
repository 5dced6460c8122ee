// Stand-in for the game's Holder: only what Up Gun calls (see README, stubs/).
package net.minecraft.core;

/** A reference to a registered value. */
public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }
}
