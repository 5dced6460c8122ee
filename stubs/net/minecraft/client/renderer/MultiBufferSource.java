// Stand-in for the game's MultiBufferSource: only what Up Gun calls (see README, stubs/).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);
}
