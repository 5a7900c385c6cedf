// Stand-in for NeoForge's EntityRenderersEvent (mod bus): renderer registration and player layers.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {

    /** Collects a renderer provider per entity type (read back with getRenderers). */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> renderers = new LinkedHashMap<>();

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType, EntityRendererProvider<T> provider) {
            renderers.put(entityType, provider);
        }

        public Map<EntityType<?>, EntityRendererProvider<?>> getRenderers() { return renderers; }
    }

    /** Gives the built player renderers (one per skin model) so layers can be added to them. */
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skins;
        private final EntityRendererProvider.Context context;

        public AddLayers(Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skins, EntityRendererProvider.Context context) {
            this.skins = skins; this.context = context;
        }

        public Set<PlayerSkin.Model> getSkins() { return skins.keySet(); }
        public EntityRenderer<? extends Player> getSkin(PlayerSkin.Model model) { return skins.get(model); }
        public EntityRendererProvider.Context getContext() { return context; }
    }
}
