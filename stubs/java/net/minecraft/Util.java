// Stand-in for Minecraft's net.minecraft.Util: clock helpers.
package net.minecraft;

public final class Util {
    private Util() {}
    public static long getMillis() { return System.nanoTime() / 1_000_000L; }
    public static long getNanos() { return System.nanoTime(); }
}
