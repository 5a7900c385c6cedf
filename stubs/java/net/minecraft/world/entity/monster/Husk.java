// Stand-in for Minecraft's net.minecraft.world.entity.monster.Husk: a zombie the sun does not burn.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Husk extends Zombie {
    public Husk(EntityType<? extends Husk> type, Level level) { super(type, level); }

    @Override protected boolean isSunSensitive() { return false; }
}
