// Stand-in for the core mod's com.alvevo.authcore.voxel.common.BloodEffects: blood particles and decals;
// nothing is drawn.
package com.alvevo.authcore.voxel.common;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public final class BloodEffects {
    private BloodEffects() {}

    public static void spawnImpactBlood(ServerLevel level, Vec3 pos, Vec3 direction, float amount) {}
    public static void spawnImpactBlood(ServerLevel level, Vec3 pos, Vec3 direction, float amount, int rgb) {}
    public static void spawnGroundTrailBlood(ServerLevel level, Vec3 pos, float radius, int lifetimeTicks) {}
    public static void spawnGroundTrailBlood(ServerLevel level, Vec3 pos, float radius, int lifetimeTicks, int rgb) {}
    public static void spawnBleedingDrip(ServerLevel level, Vec3 pos, float amount) {}
    public static void spawnBleedingDrip(ServerLevel level, Vec3 pos, float amount, int rgb) {}
    public static void spawnExplosionBlood(ServerLevel level, Vec3 pos, Vec3 direction, float amount, int rgb) {}
}
