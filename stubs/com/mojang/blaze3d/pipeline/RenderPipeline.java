// Stand-in for the game's RenderPipeline: only what Up Gun calls (see README, stubs/).
package com.mojang.blaze3d.pipeline;

/** A named drawing pipeline; drawing is inert, so only the name is kept. */
public record RenderPipeline(String name) {
}
