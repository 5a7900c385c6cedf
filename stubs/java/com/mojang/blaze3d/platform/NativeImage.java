// Stand-in for Minecraft's NativeImage: real pixels in an int array (ABGR as the game packs them), PNG in and out via ImageIO.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width, height;
    private final int[] pixels;

    /**
     * The clear flag is ignored, since a Java int array always starts zeroed, whereas the game
     * allocates uncleared native memory when clear is false.
     */
    public NativeImage(int width, int height, boolean clear) { this.width = width; this.height = height; this.pixels = new int[width * height]; }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("not an image");
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < out.height; y++)
            for (int x = 0; x < out.width; x++) out.pixels[y * out.width + x] = swap(img.getRGB(x, y));
        return out;
    }
    public static NativeImage read(byte[] png) throws IOException { return read(new ByteArrayInputStream(png)); }

    public byte[] asByteArray() throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) img.setRGB(x, y, swap(pixels[y * width + x]));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    /** ARGB <-> ABGR: red and blue trade places. */
    private static int swap(int c) { return (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16); }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getPixelRGBA(int x, int y) { check(x, y); return pixels[y * width + x]; }
    public void setPixelRGBA(int x, int y, int abgr) { check(x, y); pixels[y * width + x] = abgr; }
    private void check(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) throw new IllegalArgumentException("(" + x + ", " + y + ") outside " + width + "x" + height);
    }
    public void copyFrom(NativeImage other) {
        if (other.width != width || other.height != height) throw new IllegalArgumentException("size differs");
        System.arraycopy(other.pixels, 0, pixels, 0, pixels.length);
    }
    /**
     * Frees nothing and the image stays usable, while the game's close releases its native memory,
     * after which pixel access throws.
     */
    @Override public void close() {}
}
