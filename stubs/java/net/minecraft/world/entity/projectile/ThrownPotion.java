// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ThrownPotion: a thrown potion; its item says which potion.
package net.minecraft.world.entity.projectile;


import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

/**
 * Applies no effects on impact, unlike Minecraft's thrown potion.
 */
public class ThrownPotion extends ThrowableItemProjectile {
    static final EntityType<ThrownPotion> TYPE = EntityType.Builder.<ThrownPotion>of(ThrownPotion::new, MobCategory.MISC).build("potion");

    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) { super(type, level); }
    public ThrownPotion(Level level, LivingEntity owner) { super(TYPE, owner, level);  }
}
