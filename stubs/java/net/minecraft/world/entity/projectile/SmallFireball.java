// Stand-in for Minecraft's net.minecraft.world.entity.projectile.SmallFireball: a small fireball.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.phys.Vec3;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

/**
 * Sets nothing alight on impact, unlike Minecraft's small fireball.
 */
public class SmallFireball extends Fireball {
    static final EntityType<SmallFireball> TYPE = EntityType.Builder.<SmallFireball>of(SmallFireball::new, MobCategory.MISC).build("small_fireball");

    public SmallFireball(EntityType<? extends SmallFireball> type, Level level) { super(type, level); }
    public SmallFireball(Level level, LivingEntity owner, Vec3 movement) { super(TYPE, owner, movement, level);  }
}
