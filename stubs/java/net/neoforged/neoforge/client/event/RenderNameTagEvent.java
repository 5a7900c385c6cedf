// Stand-in for NeoForge's RenderNameTagEvent: whether and what name tag is drawn above an entity.
package net.neoforged.neoforge.client.event;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.EntityEvent;

public class RenderNameTagEvent extends EntityEvent {
    private Component content;
    private TriState canRender = TriState.DEFAULT;

    public RenderNameTagEvent(Entity entity, Component content) { super(entity); this.content = content; }

    /**
     * Stored content cannot be read back here; NeoForge's event has getContent.
     */
    public void setContent(Component content) { this.content = content; }
    public TriState canRender() { return canRender; }
    public void setCanRender(TriState canRender) { this.canRender = canRender; }
}
