// Stand-in for Minecraft's net.minecraft.world.level.Explosion: an explosion's data (nothing is blown up).
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Entity source;
    private final Vec3 center;
    private final float radius;
    public Explosion(Entity source, Vec3 center, float radius) { this.source = source; this.center = center; this.radius = radius; }
    public Vec3 center() { return center; }
    public float radius() { return radius; }
}
