// Stand-in for Minecraft's net.minecraft.world.entity.projectile.WitherSkull: a wither skull.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.phys.Vec3;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

/**
 * No explosion or wither effect on impact, unlike Minecraft's skull.
 */
public class WitherSkull extends AbstractHurtingProjectile {
    static final EntityType<WitherSkull> TYPE = EntityType.Builder.<WitherSkull>of(WitherSkull::new, MobCategory.MISC).build("wither_skull");

    public WitherSkull(EntityType<? extends WitherSkull> type, Level level) { super(type, level); }
    public WitherSkull(Level level, LivingEntity owner, Vec3 movement) { super(TYPE, owner, movement, level);  }
}
