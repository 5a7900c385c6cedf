// Stand-in for Minecraft's PoseStack: a real stack of (pose, normal) matrices on joml.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.add(new Pose(new Matrix4f(), new Matrix3f())); }

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }
    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }

    public void scale(float x, float y, float z) {
        Pose p = last();
        p.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0) p.normal.scale(-1f);
            return;
        }
        // A zero axis leaves the normal matrix unchanged here, where the game divides by it and
        // fills the matrix with infinities.
        if (x == 0 || y == 0 || z == 0) return;
        // normals take the inverse scale, kept at unit volume
        float ix = 1f / x, iy = 1f / y, iz = 1f / z;
        float k = (float) (1.0 / Math.cbrt(ix * iy * iz));
        p.normal.scale(k * ix, k * iy, k * iz);
    }

    public void mulPose(Quaternionf q) { Pose p = last(); p.pose.rotate(q); p.normal.rotate(q); }
    public void mulPose(Matrix4f m) {
        Pose p = last();
        p.pose.mul(m);
        Matrix3f n = new Matrix3f(m);
        if (Math.abs(n.determinant()) > 1e-12f) p.normal.mul(n.invert().transpose());
    }

    public void pushPose() { Pose p = last(); stack.addLast(new Pose(new Matrix4f(p.pose), new Matrix3f(p.normal))); }
    public void popPose() { stack.removeLast(); }
    public Pose last() { return stack.getLast(); }
    public boolean isEmpty() { return stack.size() == 1; }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;
        Pose(Matrix4f pose, Matrix3f normal) { this.pose = pose; this.normal = normal; }
        public Matrix4f pose() { return pose; }
        public Matrix3f normal() { return normal; }
        public Pose copy() { return new Pose(new Matrix4f(pose), new Matrix3f(normal)); }
    }
}
