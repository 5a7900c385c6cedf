// Stand-in for Minecraft's net.minecraft.world.entity.ai.util.DefaultRandomPos: no randomness, the
// spot straight away from the threat at the horizontal distance asked.
package net.minecraft.world.entity.ai.util;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public final class DefaultRandomPos {
    private DefaultRandomPos() {}

    public static Vec3 getPosAway(PathfinderMob mob, int horizontal, int vertical, Vec3 awayFrom) {
        double dx = mob.getX() - awayFrom.x, dz = mob.getZ() - awayFrom.z;
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 1.0E-6) { dx = 1.0; dz = 0.0; len = 1.0; }
        return new Vec3(mob.getX() + dx / len * horizontal, mob.getY(), mob.getZ() + dz / len * horizontal);
    }
}
