// Stand-in for the core mod's com.alvevo.authcore.client.fx.CoreFx: screen and world effects; the last one
// asked of each kind is kept, nothing is drawn.
package com.alvevo.authcore.client.fx;

import net.minecraft.world.phys.Vec3;

public final class CoreFx {
    static float shake, aberration, burnStrength, ringRadius;
    static int aberrationTicks, burnRgb, burnTicks, ringTicks;
    static Vec3 impactAt, ringAt;

    private CoreFx() {}

    public static void shake(float intensity) { shake = Math.max(shake, intensity); }
    public static void impact(int strength, int ticks, Vec3 at) { impactAt = at; shake(0.1f * strength); }
    public static void ring(Vec3 centre, float radius, int rgb, float alpha, int ticks) { ringAt = centre; ringRadius = radius; ringTicks = ticks; }
    public static void aberration(float strength, int ticks) { aberration = strength; aberrationTicks = ticks; }
    public static void burn(int rgb, float strength, int ticks) { burnRgb = rgb; burnStrength = strength; burnTicks = ticks; }
}
