// Stand-in for Minecraft's LivingEntityRenderer: a model plus layers; render poses the model and runs the layers, drawing nothing itself.
package net.minecraft.client.renderer.entity;

import com.alvevo.lust.mixin.client.RendererScaleInvoker;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M>, RendererScaleInvoker {
    protected M model;
    // The mod finds this list by its type through reflection.
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) { return layers.add(layer); }
    @Override public M getModel() { return model; }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        poseStack.pushPose();
        scale(entity, poseStack, partialTick);
        float age = entity.tickCount + partialTick;
        float headYaw = entity.getYHeadRot() - entity.yBodyRot;
        float headPitch = entity.getXRot();
        model.prepareMobModel(entity, 0.0F, 0.0F, partialTick);
        // Limb swing and its amount are always zero here; Minecraft derives them from the walk
        // animation and also turns and flips the pose.
        model.setupAnim(entity, 0.0F, 0.0F, age, headYaw, headPitch);
        if (!entity.isSpectator()) {
            for (RenderLayer<T, M> layer : layers) {
                layer.render(poseStack, buffers, packedLight, entity, 0.0F, 0.0F, partialTick, age, headYaw, headPitch);
            }
        }
        poseStack.popPose();
    }

    /** The texture for any living entity, as callers holding a renderer of unknown type ask for it. */
    @SuppressWarnings("unchecked")
    public ResourceLocation getTextureLocation(LivingEntity entity) { return getTextureLocation((T) entity); }

    protected void scale(T entity, PoseStack poseStack, float partialTick) {}

    @SuppressWarnings("unchecked")
    @Override public void lust$scala(LivingEntity entity, PoseStack pose, float tick) { scale((T) entity, pose, tick); }

    public static int getOverlayCoords(LivingEntity entity, float whiteOverlayProgress) {
        return OverlayTexture.pack(OverlayTexture.u(whiteOverlayProgress), OverlayTexture.v(entity.hurtTime > 0 || entity.deathTime > 0));
    }
}
