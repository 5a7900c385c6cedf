// Stand-in for Minecraft's EntityRenderDispatcher: the renderer of each entity type (registered, a player's by skin model, or a plain default with the model of its family) and the call that runs it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.model.ChickenModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.QuadrupedModel;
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
    /** The vanilla types drawn with a four-legged model, by id. */
    private static final Set<String> QUADRUPEDS = Set.of("pig", "cow", "mooshroom", "sheep", "goat", "polar_bear",
            "wolf", "fox", "cat", "ocelot", "horse", "donkey", "mule", "skeleton_horse", "zombie_horse", "llama",
            "trader_llama");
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
            // An unknown skin model falls through to the type map here; Minecraft falls back to
            // the wide renderer.
            if (r != null) return (EntityRenderer<? super T>) r;
        }
        // Minecraft builds renderers only from registrations and has no default; here an
        // unregistered type gets Plain if living, else Nothing, cached on first use.
        return (EntityRenderer<? super T>) renderers.computeIfAbsent(entity.getType(),
                type -> entity instanceof LivingEntity ? new Plain(context, modelOf(type)) : new Nothing(context));
    }

    /** The model family of a vanilla living type: four-legged, the chicken's, or humanoid. */
    private static EntityModel<LivingEntity> modelOf(EntityType<?> type) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        if (!id.getNamespace().equals("minecraft")) return new HumanoidModel<>();
        if (QUADRUPEDS.contains(id.getPath())) return new QuadrupedModel<>();
        return id.getPath().equals("chicken") ? new ChickenModel<>() : new HumanoidModel<>();
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick,
                                          PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        // Only the renderer runs; Minecraft's render also draws shadows, fire and hitboxes and
        // applies the renderer's offset.
        renderer.render(entity, yaw, partialTick, poseStack, buffers, packedLight);
        poseStack.popPose();
    }

    static ResourceLocation textureOf(Entity entity) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/entity/" + id.getPath() + ".png");
    }

    /** The default for a living type nobody registered: the model of its family. */
    private static final class Plain extends LivingEntityRenderer<LivingEntity, EntityModel<LivingEntity>> {
        Plain(EntityRendererProvider.Context context, EntityModel<LivingEntity> model) { super(context, model, 0.5F); }
        @Override public ResourceLocation getTextureLocation(LivingEntity entity) { return textureOf(entity); }
    }

    /** The default for any other type: draws nothing. */
    private static final class Nothing extends EntityRenderer<Entity> {
        Nothing(EntityRendererProvider.Context context) { super(context); }
        @Override public ResourceLocation getTextureLocation(Entity entity) { return textureOf(entity); }
    }
}
