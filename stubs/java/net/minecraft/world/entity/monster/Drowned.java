// Stand-in for Minecraft's net.minecraft.world.entity.monster.Drowned: plain, no behaviour beyond its kind.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.level.Level;

public class Drowned extends Zombie implements RangedAttackMob {
    public Drowned(EntityType<? extends Drowned> type, Level level) { super(type, level); }

    /**
     * Fires straight, with no spread and no sound; Minecraft's Drowned aims with a
     * difficulty-based spread and plays a throw sound.
     */
    @Override public void performRangedAttack(LivingEntity target, float velocity) {
        RangedAttackMob.shootAt(this, target, new ThrownTrident(level(), this), velocity);
    }
}
