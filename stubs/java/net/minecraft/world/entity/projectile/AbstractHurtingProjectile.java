// Stand-in for Minecraft's net.minecraft.world.entity.projectile.AbstractHurtingProjectile: a
// projectile launched from its owner's position along a direction.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractHurtingProjectile extends Projectile {
    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) { super(type, level); }

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, LivingEntity owner, Vec3 movement, Level level) {
        this(type, level);
        setOwner(owner);
        moveTo(owner.getX(), owner.getY(), owner.getZ(), owner.getYRot(), owner.getXRot());
        // Sets the velocity once; Minecraft's version keeps accelerating it every tick.
        shoot(movement.x, movement.y, movement.z, 1.0F, 0.0F);
    }
}
