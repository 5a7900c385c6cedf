// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ThrownTrident: a thrown trident.
package net.minecraft.world.entity.projectile;


import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

public class ThrownTrident extends AbstractArrow {
    static final EntityType<ThrownTrident> TYPE = EntityType.Builder.<ThrownTrident>of(ThrownTrident::new, MobCategory.MISC).build("trident");

    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) { super(type, level); }
    /**
     * Takes no trident stack, so no loyalty or return, unlike Minecraft's.
     */
    public ThrownTrident(Level level, LivingEntity owner) { this(TYPE, level); setOwner(owner); setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ()); }
}
