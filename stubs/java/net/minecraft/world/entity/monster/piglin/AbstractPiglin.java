// Stand-in for Minecraft's net.minecraft.world.entity.monster.piglin.AbstractPiglin: plain, no behaviour beyond its kind.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public abstract class AbstractPiglin extends Monster {
    public AbstractPiglin(EntityType<? extends AbstractPiglin> type, Level level) { super(type, level); }
}
