// Stand-in for Minecraft's net.minecraft.world.entity.boss.enderdragon.EnderDragon: keeps its trail of past positions (yaw, y) read when drawing the tail.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class EnderDragon extends Mob implements Enemy {
    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) { super(type, level); }
    public final double[][] positions = new double[64][3];
    public int posPointer = -1;
}
