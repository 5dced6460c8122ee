// Stand-in for the game's ShapeRenderer: only what Up Gun calls (see README, stubs/).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.AABB;

public final class ShapeRenderer {
    private ShapeRenderer() {
    }

    /** Nothing is drawn; the box is kept in the frame's line boxes (Minecraft.lastFrameLineBoxes). */
    public static void renderLineBox(PoseStack pose, VertexConsumer buffer, AABB box, float red, float green, float blue, float alpha) {
        Minecraft.getInstance().lastFrameLineBoxes().add(box);
    }
}
