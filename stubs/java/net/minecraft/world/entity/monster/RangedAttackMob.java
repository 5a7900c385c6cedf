// Stand-in for Minecraft's net.minecraft.world.entity.monster.RangedAttackMob: a mob that shoots; each stand-in fires one plain projectile at the target.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;

public interface RangedAttackMob {
    void performRangedAttack(LivingEntity target, float velocity);

    /** Puts {@code shot} at the shooter's eyes, owned by it, flying at the target, into the level. */
    static void shootAt(LivingEntity shooter, LivingEntity target, Projectile shot, float velocity) {
        shot.setOwner(shooter);
        shot.setPos(shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ());
        shot.shoot(target.getX() - shot.getX(), target.getEyeY() - shot.getY(), target.getZ() - shot.getZ(), 1.6F * velocity, 0.0F);
        shooter.level().addFreshEntity(shot);
    }
}
