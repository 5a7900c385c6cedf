// Stand-in for Minecraft's net.minecraft.world.entity.projectile.DragonFireball: a dragon fireball.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.phys.Vec3;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

/**
 * Leaves no lingering cloud on impact, unlike Minecraft's dragon fireball.
 */
public class DragonFireball extends AbstractHurtingProjectile {
    static final EntityType<DragonFireball> TYPE = EntityType.Builder.<DragonFireball>of(DragonFireball::new, MobCategory.MISC).build("dragon_fireball");

    public DragonFireball(EntityType<? extends DragonFireball> type, Level level) { super(type, level); }
    public DragonFireball(Level level, LivingEntity owner, Vec3 movement) { super(TYPE, owner, movement, level);  }
}
