// Stand-in for Minecraft's EntityRendererProvider: builds a renderer from the shared context.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private final EntityRenderDispatcher dispatcher;
        /**
         * Made fresh here; Minecraft's context shares the game's item-in-hand renderer.
         */
        private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();

        public Context(EntityRenderDispatcher dispatcher) { this.dispatcher = dispatcher; }
        public EntityRenderDispatcher getEntityRenderDispatcher() { return dispatcher; }
        public ItemInHandRenderer getItemInHandRenderer() { return itemInHandRenderer; }
    }
}
