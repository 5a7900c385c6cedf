// Stand-in for Minecraft's net.minecraft.world.entity.npc.WanderingTrader: plain, no behaviour beyond its kind.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class WanderingTrader extends AbstractVillager {
    public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level) { super(type, level); }
}
