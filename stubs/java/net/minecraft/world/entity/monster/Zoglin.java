// Stand-in for Minecraft's net.minecraft.world.entity.monster.Zoglin: plain, no behaviour beyond its kind.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Zoglin extends Monster implements Enemy {
    public Zoglin(EntityType<? extends Zoglin> type, Level level) { super(type, level); }
}
