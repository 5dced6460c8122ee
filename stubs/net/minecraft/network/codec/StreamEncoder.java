// Stand-in for the game's StreamEncoder: only what Up Gun calls (see README, stubs/).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<B, V> {
    void encode(B buf, V value);
}
