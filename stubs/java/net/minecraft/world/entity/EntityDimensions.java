// Stand-in for Minecraft's net.minecraft.world.entity.EntityDimensions: width, height, eye height, fixed or scalable.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike the real record, this one has no attachments component, so scaling carries no attachment
 * points along.
 */
public record EntityDimensions(float width, float height, float eyeHeight, boolean fixed) {
    public static EntityDimensions scalable(float width, float height) { return new EntityDimensions(width, height, height * 0.85F, false); }
    public static EntityDimensions fixed(float width, float height) { return new EntityDimensions(width, height, height * 0.85F, true); }
    public EntityDimensions withEyeHeight(float eyeHeight) { return new EntityDimensions(width, height, eyeHeight, fixed); }
    public EntityDimensions scale(float factor) { return scale(factor, factor); }
    public EntityDimensions scale(float w, float h) {
        return fixed || (w == 1F && h == 1F) ? this : new EntityDimensions(width * w, height * h, eyeHeight * h, false);
    }
    public AABB makeBoundingBox(Vec3 pos) { return makeBoundingBox(pos.x, pos.y, pos.z); }
    public AABB makeBoundingBox(double x, double y, double z) {
        double r = width / 2.0;
        return new AABB(x - r, y, z - r, x + r, y + height, z + r);
    }
}
