// Stand-in for Minecraft's EntityRenderDispatcher: the renderer of each entity type (registered, a player's by skin model, or a plain default) and the call that runs it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class EntityRenderDispatcher {
    private final EntityRendererProvider.Context context = new EntityRendererProvider.Context(this);
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers = new HashMap<>();

    public EntityRenderDispatcher() {
        playerRenderers.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false));
        playerRenderers.put(PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
    }

    public EntityRendererProvider.Context context() { return context; }
    /** What EntityRenderersEvent.RegisterRenderers hands over. */
    public void register(EntityType<?> type, EntityRendererProvider<?> provider) {
        renderers.put(type, provider.create(context));
    }
    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() { return playerRenderers; }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            EntityRenderer<? extends Player> r = playerRenderers.get(player.getSkin().model());
            if (r != null) return (EntityRenderer<? super T>) r;
        }
        return (EntityRenderer<? super T>) renderers.computeIfAbsent(entity.getType(),
                type -> entity instanceof LivingEntity ? new Humanoid(context) : new Nothing(context));
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick,
                                          PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        renderer.render(entity, yaw, partialTick, poseStack, buffers, packedLight);
        poseStack.popPose();
    }

    static ResourceLocation textureOf(Entity entity) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/entity/" + id.getPath() + ".png");
    }

    /** The default for a living type nobody registered: a humanoid model. */
    private static final class Humanoid extends LivingEntityRenderer<LivingEntity, HumanoidModel<LivingEntity>> {
        Humanoid(EntityRendererProvider.Context context) { super(context, new HumanoidModel<>(), 0.5F); }
        @Override public ResourceLocation getTextureLocation(LivingEntity entity) { return textureOf(entity); }
    }

    /** The default for any other type: draws nothing. */
    private static final class Nothing extends EntityRenderer<Entity> {
        Nothing(EntityRendererProvider.Context context) { super(context); }
        @Override public ResourceLocation getTextureLocation(Entity entity) { return textureOf(entity); }
    }
}
