// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ShulkerBullet: a bullet that keeps the target it seeks.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

/**
 * Does not home in on the target or choose moves from the axis, unlike Minecraft's bullet.
 */
public class ShulkerBullet extends Projectile {
    static final EntityType<ShulkerBullet> TYPE = EntityType.Builder.<ShulkerBullet>of(ShulkerBullet::new, MobCategory.MISC).build("shulker_bullet");
    private Entity finalTarget;
    private Direction.Axis axis;
    public Direction.Axis getAxis() { return axis; }
    public ShulkerBullet(EntityType<? extends ShulkerBullet> type, Level level) { super(type, level); }
    public ShulkerBullet(Level level, LivingEntity owner, Entity finalTarget, Direction.Axis axis) { this(TYPE, level); setOwner(owner); this.finalTarget = finalTarget; this.axis = axis; setPos(owner.getX(), owner.getEyeY(), owner.getZ()); }
}
