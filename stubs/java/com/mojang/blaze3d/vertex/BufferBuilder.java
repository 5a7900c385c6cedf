// Stand-in for Minecraft's BufferBuilder: takes vertices and keeps nothing (nothing is drawn).
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) { this.mode = mode; this.format = format; }
    public VertexFormat.Mode mode() { return mode; }
    public VertexFormat format() { return format; }
    /**
     * Every vertex element is dropped here, while the game's builder stores them so they can be
     * built into a mesh.
     */
    @Override public VertexConsumer addVertex(float x, float y, float z) { return this; }
    @Override public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
    @Override public VertexConsumer setUv(float u, float v) { return this; }
    @Override public VertexConsumer setUv1(int u, int v) { return this; }
    @Override public VertexConsumer setUv2(int u, int v) { return this; }
    @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
}
