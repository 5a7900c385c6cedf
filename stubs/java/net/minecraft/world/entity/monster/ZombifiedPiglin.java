// Stand-in for Minecraft's net.minecraft.world.entity.monster.ZombifiedPiglin: neutral: no target goals;
// the sun does not burn it.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ZombifiedPiglin extends Zombie {
    public ZombifiedPiglin(EntityType<? extends ZombifiedPiglin> type, Level level) { super(type, level); }

    @Override protected void registerGoals() {
    }

    @Override protected boolean isSunSensitive() { return false; }
}
