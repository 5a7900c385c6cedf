// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Arrow: an arrow.
package net.minecraft.world.entity.projectile;


import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

/**
 * Carries no potion effects or colour, unlike Minecraft's arrow.
 */
public class Arrow extends AbstractArrow {
    static final EntityType<Arrow> TYPE = EntityType.Builder.<Arrow>of(Arrow::new, MobCategory.MISC).build("arrow");

    public Arrow(EntityType<? extends Arrow> type, Level level) { super(type, level); }
    public Arrow(Level level, LivingEntity owner) { this(TYPE, level); setOwner(owner); setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ()); }
}
