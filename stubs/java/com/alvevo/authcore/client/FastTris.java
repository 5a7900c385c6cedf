// Stand-in for the core mod's com.alvevo.authcore.client.FastTris: vertex emission; nothing is drawn.
package com.alvevo.authcore.client;

import com.mojang.blaze3d.vertex.VertexConsumer;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class FastTris {
    public static final Matrix3f RAW = new Matrix3f();

    private FastTris() {}

    /**
     * Empty: the consumer gets no vertex, unlike the core's.
     */
    public static void put(VertexConsumer c, Matrix4f pose, Matrix3f normal, float x, float y, float z,
                           int r, int g, int b, int a, float u, float v, int overlay, int light,
                           float nx, float ny, float nz) {}
}
