// Stand-in for Minecraft's net.minecraft.world.entity.npc.Villager: holds a brain of memories.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    public Villager(EntityType<? extends Villager> type, Level level) { super(type, level); }
    /**
     * Unlike Minecraft's, no villager activities or sensors are set up on it.
     */
    private final Brain<Villager> brain = new Brain<>();
    public Brain<Villager> getBrain() { return brain; }
}
