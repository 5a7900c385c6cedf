// Stand-in for NeoForge's EntityLeaveLevelEvent.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class EntityLeaveLevelEvent extends EntityEvent {
    /**
     * The level is dropped here, while NeoForge keeps it for getLevel.
     */
    public EntityLeaveLevelEvent(Entity entity, Level level) { super(entity); }
}
