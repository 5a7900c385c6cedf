// Stand-in for Minecraft's OverlayTexture: packing of the hurt/white overlay coordinates.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int NO_OVERLAY = pack(0, 10);
    public static int pack(int u, int v) { return u | v << 16; }
    public static int u(float whiteOverlayProgress) { return (int) (whiteOverlayProgress * 15.0F); }
    public static int v(boolean hurt) { return hurt ? 3 : 10; }
}
