// Stand-in for Minecraft's TextureAtlasSprite: a sprite spanning the given uv rectangle (the whole atlas by default).
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    private final float u0, v0, u1, v1;

    public TextureAtlasSprite() { this(0.0F, 0.0F, 1.0F, 1.0F); }
    public TextureAtlasSprite(float u0, float v0, float u1, float v1) { this.u0 = u0; this.v0 = v0; this.u1 = u1; this.v1 = v1; }

    public float getU(float fraction) { return u0 + (u1 - u0) * fraction; }
    public float getV(float fraction) { return v0 + (v1 - v0) * fraction; }
}
