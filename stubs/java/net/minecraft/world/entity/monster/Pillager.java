// Stand-in for Minecraft's net.minecraft.world.entity.monster.Pillager: plain, no behaviour beyond its kind.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;

public class Pillager extends AbstractIllager implements RangedAttackMob {
    public Pillager(EntityType<? extends Pillager> type, Level level) { super(type, level); }

    @Override public void performRangedAttack(LivingEntity target, float velocity) {
        // Fires a plain arrow; Minecraft's pillager shoots with its crossbow.
        RangedAttackMob.shootAt(this, target, new Arrow(level(), this), velocity);
    }
}
