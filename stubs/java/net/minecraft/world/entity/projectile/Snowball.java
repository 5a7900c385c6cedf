// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Snowball: a snowball.
package net.minecraft.world.entity.projectile;


import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

/**
 * Does no damage to blazes on hit, unlike Minecraft's snowball.
 */
public class Snowball extends ThrowableItemProjectile {
    static final EntityType<Snowball> TYPE = EntityType.Builder.<Snowball>of(Snowball::new, MobCategory.MISC).build("snowball");

    public Snowball(EntityType<? extends Snowball> type, Level level) { super(type, level); }
    public Snowball(Level level, LivingEntity owner) { super(TYPE, owner, level);  }
}
