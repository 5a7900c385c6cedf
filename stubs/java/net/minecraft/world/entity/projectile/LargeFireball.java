// Stand-in for Minecraft's net.minecraft.world.entity.projectile.LargeFireball: a large fireball that keeps its explosion power.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.phys.Vec3;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

public class LargeFireball extends Fireball {
    static final EntityType<LargeFireball> TYPE = EntityType.Builder.<LargeFireball>of(LargeFireball::new, MobCategory.MISC).build("fireball");
    /**
     * Minecraft's large fireball explodes with this power on impact and saves it; here nothing
     * does.
     */
    private int explosionPower = 1;
    public LargeFireball(EntityType<? extends LargeFireball> type, Level level) { super(type, level); }
    public LargeFireball(Level level, LivingEntity owner, Vec3 movement, int explosionPower) { super(TYPE, owner, movement, level); this.explosionPower = explosionPower; }
}
