package com.alvevo.lust.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix3f;
import org.joml.Vector3f;

/** La normale di un vertice, portata dalla matrice della posa e rimessa a lunghezza 1. */
public final class Normals {
    private Normals() {}

    public static void set(VertexConsumer c, Matrix3f matrice, float x, float y, float z) {
        Vector3f n = matrice.transform(new Vector3f(x, y, z));
        // A zero-length result (a collapsed scale) keeps the up normal rather than NaN.
        if (n.lengthSquared() > 1.0e-12F) n.normalize(); else n.set(0, 1, 0);
        c.setNormal(n.x, n.y, n.z);
    }
}
