// Stand-in for Minecraft's net.minecraft.world.entity.FlyingMob: a mob that flies (no fall damage, nothing simulated).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class FlyingMob extends Mob {
    public FlyingMob(EntityType<? extends FlyingMob> type, Level level) { super(type, level); }
}
