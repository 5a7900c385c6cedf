// Stand-in for Minecraft's net.minecraft.util.Mth: small math helpers (real math).
package net.minecraft.util;

public final class Mth {
    private Mth() {}
    public static final float PI = (float) Math.PI;
    public static final float HALF_PI = PI / 2f;
    public static final float TWO_PI = PI * 2f;
    public static final float DEG_TO_RAD = PI / 180f;
    public static final float RAD_TO_DEG = 180f / PI;
    public static final float EPSILON = 1.0E-5f;

    /**
     * Math.sin and Math.cos give exact values here, while the game's Mth.sin and cos read a lookup
     * table, so results differ slightly.
     */
    public static float sin(float a) { return (float) Math.sin(a); }
    public static float cos(float a) { return (float) Math.cos(a); }
    public static float sin(double a) { return (float) Math.sin(a); }
    public static float cos(double a) { return (float) Math.cos(a); }
    public static float sqrt(float v) { return (float) Math.sqrt(v); }
    public static double atan2(double y, double x) { return Math.atan2(y, x); }
    public static int floor(float v) { return (int) Math.floor(v); }
    public static int floor(double v) { return (int) Math.floor(v); }
    public static long lfloor(double v) { return (long) Math.floor(v); }
    public static int ceil(float v) { return (int) Math.ceil(v); }
    public static int ceil(double v) { return (int) Math.ceil(v); }
    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static long clamp(long v, long min, long max) { return Math.min(Math.max(v, min), max); }
    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static float abs(float v) { return Math.abs(v); }
    public static int abs(int v) { return Math.abs(v); }
    public static float square(float v) { return v * v; }
    public static double square(double v) { return v * v; }
    public static int square(int v) { return v * v; }
    public static float lerp(float t, float a, float b) { return a + t * (b - a); }
    public static double lerp(double t, double a, double b) { return a + t * (b - a); }
    public static int sign(double v) { return v == 0 ? 0 : v > 0 ? 1 : -1; }
    public static boolean equal(double a, double b) { return Math.abs(b - a) < EPSILON; }
    public static float wrapDegrees(float d) { float r = d % 360f; if (r >= 180f) r -= 360f; if (r < -180f) r += 360f; return r; }
    public static double wrapDegrees(double d) { double r = d % 360.0; if (r >= 180.0) r -= 360.0; if (r < -180.0) r += 360.0; return r; }
    public static int wrapDegrees(int d) { int r = d % 360; if (r >= 180) r -= 360; if (r < -180) r += 360; return r; }
    public static float rotLerp(float t, float a, float b) { return a + t * wrapDegrees(b - a); }
    public static float approach(float v, float target, float step) { step = Math.abs(step); return v < target ? clamp(v + step, v, target) : clamp(v - step, target, v); }

    /** HSV (each 0..1) to a packed 0xRRGGBB colour. */
    public static int hsvToRgb(float h, float s, float v) {
        int i = (int) (h * 6f) % 6;
        float f = h * 6f - (float) Math.floor(h * 6f), p = v * (1f - s), q = v * (1f - f * s), t = v * (1f - (1f - f) * s);
        float r, g, b;
        // A negative index wraps into 0..5 here, while the game's switch has no such step and
        // throws for it.
        switch (i < 0 ? i + 6 : i) {
            case 0 -> { r = v; g = t; b = p; }
            case 1 -> { r = q; g = v; b = p; }
            case 2 -> { r = p; g = v; b = t; }
            case 3 -> { r = p; g = q; b = v; }
            case 4 -> { r = t; g = p; b = v; }
            default -> { r = v; g = p; b = q; }
        }
        return clamp((int) (r * 255f), 0, 255) << 16 | clamp((int) (g * 255f), 0, 255) << 8 | clamp((int) (b * 255f), 0, 255);
    }
}
