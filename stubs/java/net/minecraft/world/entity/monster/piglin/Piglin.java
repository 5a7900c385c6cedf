// Stand-in for Minecraft's net.minecraft.world.entity.monster.piglin.Piglin: plain, no behaviour beyond its kind.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;

public class Piglin extends AbstractPiglin implements RangedAttackMob {
    public Piglin(EntityType<? extends Piglin> type, Level level) { super(type, level); }

    /**
     * Minecraft's piglin fires its crossbow at fixed power instead of a new arrow.
     */
    @Override public void performRangedAttack(LivingEntity target, float velocity) {
        RangedAttackMob.shootAt(this, target, new Arrow(level(), this), velocity);
    }
}
