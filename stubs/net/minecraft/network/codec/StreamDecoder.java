// Stand-in for the game's StreamDecoder: only what Up Gun calls (see README, stubs/).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<B, V> {
    V decode(B buf);
}
