// Stand-in for Minecraft's net.minecraft.world.entity.animal.horse.Llama: plain, no behaviour beyond its kind.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.projectile.LlamaSpit;
import net.minecraft.world.level.Level;

public class Llama extends AbstractChestedHorse implements RangedAttackMob {
    public Llama(EntityType<? extends Llama> type, Level level) { super(type, level); }

    /**
     * Passes velocity on, while Minecraft's llama ignores it and spits at 1.5 speed.
     */
    @Override public void performRangedAttack(LivingEntity target, float velocity) {
        RangedAttackMob.shootAt(this, target, new LlamaSpit(level(), this), velocity);
    }
}
