// Stand-in for the game's VertexConsumer: only what Up Gun calls (see README, stubs/).
package com.mojang.blaze3d.vertex;

/** Receives vertices; the stand-in draws nothing, so it has no members. */
public interface VertexConsumer {
}
