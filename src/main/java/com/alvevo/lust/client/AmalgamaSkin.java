package com.alvevo.lust.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.alvevo.authcore.client.AnimationPass;
import com.alvevo.lust.LustMod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

/**
 * La fase di mezzo dell'amalgama: al posto del mob si disegnano il
 * vecchio corpo che si sgonfia e il nuovo che cresce, entrambi
 * tremanti finche' l'animazione non si assesta.
 */
@EventBusSubscriber(
        modid = "reauthlust",
        value = Dist.CLIENT
)
public final class AmalgamaSkin {
    /**
     * Same value as the 0.2 literal that the old body shrinks to and the new body starts from in
     * onRenderLiving.
     */
    private static final float MIN_SCALE = 0.2F;
    /**
     * Same value as the hurt time the old body keeps and the new body starts from.
     */
    private static final float HURT_HIGH = 10.0F;
    /**
     * Same values as the 0.55 peak noise amplitude and the 0.9 sine frequency per tick used inline
     * below.
     */
    private static final float NOISE_AMOUNT = 0.55F;
    private static final float NOISE_FREQ = 0.9F;
    /**
     * Same value as the 6.0 divisor that fades the noise over the animation's final ticks.
     */
    private static final int SETTLE_TICKS = 6;
    /**
     * One cached old-body entity per animating owner, reused across frames while its type matches.
     * Entries are replaced only on a type change and removed only by forget(), not when an
     * animation ends.
     */
    private static final Map<UUID, LivingEntity> OLD_STAND_INS = new HashMap();

    private AmalgamaSkin() {
    }

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        // Nothing happens during a first-person pass or for players, so those entities keep their
        // normal render.
        if (!AnimationPass.firstPerson()) {
            LivingEntity entity = event.getEntity();
            if (!(entity instanceof Player)) {
                // A null result means no animation is running for this entity at this game time,
                // and the vanilla render goes ahead.
                ClientCarne.Anim anim = ClientCarne.of(entity.getUUID(), entity.level().getGameTime());
                if (anim != null) {
                    // t counts elapsed ticks, including the partial tick, clamped to [0, ticks].
                    // Example: ticks 20 and elapsed 5.5 give q 0.275 and smooth about 0.185.
                    // Settle is (20-5.5)/6, clamped to 1, so noise runs at the full 0.55. At t 17
                    // settle is 0.5 and the noise is 0.275, and at t 20 it is 0.
                    float t = Mth.clamp(
                            anim.elapsed(entity.level().getGameTime(), event.getPartialTick()), 0.0F, (float)anim.ticks()
                    );
                    float q = t / (float)anim.ticks();
                    float smooth = smoothstep(q);
                    float settle = Mth.clamp((float)(anim.ticks() - t) / 6.0F, 0.0F, 1.0F);
                    float noiseAmp = 0.55F * settle;
                    // Cancelling the vanilla render means this method alone draws the entity from
                    // here on, so every failure path below must still draw something or leave it
                    // invisible.
                    event.setCanceled(true);
                    // The old body uses the type and scale of the shape the entity was wearing.
                    // With none, it uses the entity's own type at scale 1.
                    ClientMobShapes.Worn wasWearing = ClientMobShapes.of(entity.getUUID());
                    float oldTrueScale = (float)(wasWearing != null ? wasWearing.scale() : 1.0);
                    LivingEntity oldBody = oldStandIn(entity, (EntityType<?>)(wasWearing != null ? wasWearing.type() : entity.getType()));
                    LivingEntity newBody = ShapeSkin.standIn(entity, new ClientShapes.Shape(anim.type(), 0.0F, 0.0F, 0.0F, 1.0F));
                    // MobVoxel.render returns true when it has drawn the body itself. The old body
                    // uses direction DALL_ALTO with flag false, and the new body uses DAL_CORPO
                    // with flag true.
                    boolean voxelVecchio = oldBody != null
                            && MobVoxel.render(
                            oldBody,
                            entity,
                            event.getPoseStack(),
                            event.getMultiBufferSource(),
                            event.getPackedLight(),
                            event.getPartialTick(),
                            oldTrueScale,
                            oldTrueScale,
                            q,
                            false,
                            MobVoxel.carneDi(oldBody),
                            MobVoxel.Verso.DALL_ALTO
                    );
                    boolean voxelNuovo = newBody != null
                            && MobVoxel.render(
                            newBody,
                            entity,
                            event.getPoseStack(),
                            event.getMultiBufferSource(),
                            event.getPackedLight(),
                            event.getPartialTick(),
                            (float)anim.scale(),
                            (float)anim.scale(),
                            q,
                            true,
                            MobVoxel.carneDi(newBody),
                            MobVoxel.Verso.DAL_CORPO
                    );
                    // The old body's height follows the full smooth curve, while its width uses
                    // smooth*0.55, so it flattens faster than it narrows. Example: scale 1 and
                    // smooth 0.5 give Y 0.6 and XZ 0.78.
                    if (!voxelVecchio || !voxelNuovo) {
                        float oldY = Mth.lerp(smooth, oldTrueScale, 0.2F);
                        float oldXZ = Mth.lerp(smooth * 0.55F, oldTrueScale, 0.2F);
                        if (!voxelVecchio) {
                            renderBody(event, oldBody, entity, oldXZ, oldY, 10.0F, t, noiseAmp);
                        }

                        // The new body grows evenly along the smoothstep curve. Its hurt tint
                        // fades linearly with q from 10 to 0, while the old body keeps 10
                        // throughout.
                        float newScale = Mth.lerp(smooth, 0.2F, (float)anim.scale());
                        float newHurt = Mth.lerp(q, 10.0F, 0.0F);
                        if (!voxelNuovo) {
                            renderBody(event, newBody, entity, newScale, newScale, newHurt, t, noiseAmp);
                        }
                    }
                }
            }
        }
    }

    private static void renderBody(
            RenderLivingEvent.Pre<?, ?> event, LivingEntity standIn, LivingEntity owner, float xzScale, float yScale, float hurt, float t, float noiseAmp
    ) {
        if (standIn != null) {
            if (!ShapeSkin.BROKEN.contains(standIn.getType())) {
                ShapeSkin.dress(standIn, owner);
                // A positive hurtTime turns on the living renderer's red hurt overlay, so rounding
                // 10 to 0 fades the tint out.
                standIn.hurtTime = Math.round(hurt);
                PoseStack poseStack = event.getPoseStack();
                poseStack.pushPose();
                // The scale goes on before the matrix noise, so any jitter multiplies on top of
                // the body's size.
                poseStack.scale(xzScale, yScale, xzScale);
                EntityRenderer<?> renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(standIn);
                ModelPart hierarchyRoot = null;
                // Only a HierarchicalModel exposes one root from which every part can be walked.
                // Any other model gets the whole pose matrix disturbed instead.
                if (renderer instanceof LivingEntityRenderer living && (Object)living.getModel() instanceof HierarchicalModel hierarchical) {
                    hierarchyRoot = hierarchical.root();
                }

                List<BoneState> bent;
                if (hierarchyRoot != null) {
                    bent = disturbHierarchy(hierarchyRoot, noiseAmp, t, standIn.getId());
                } else {
                    disturbMatrix(poseStack, noiseAmp, t, standIn.getId());
                    bent = List.of();
                }

                // A renderer that throws has its type added to BROKEN, so every later frame skips
                // it. The return inside catch still runs finally.
                try {
                    Minecraft.getInstance()
                            .getEntityRenderDispatcher()
                            .render(
                                    standIn,
                                    0.0,
                                    0.0,
                                    0.0,
                                    standIn.getYRot(),
                                    event.getPartialTick(),
                                    poseStack,
                                    event.getMultiBufferSource(),
                                    event.getPackedLight()
                            );
                } catch (Throwable broken) {
                    ShapeSkin.BROKEN.add(standIn.getType());
                    LustMod.LOGGER
                            .warn(
                                    "Non si puo' disegnare {} durante l'amalgama - il suo renderer ha rifiutato il sostituto a meta' scena",
                                    standIn.getType(),
                                    broken
                            );
                    return;
                } finally {
                    // Restoring the bones and popping the pose in finally leaves the shared model
                    // and the event's pose stack as they were, even after a throw.
                    restore(bent);
                    poseStack.popPose();
                }
            }
        }
    }

    /**
     * Each part gets a phase from seed*31 plus its identity hash, so parts and entities wobble out
     * of step. Three sines at frequencies 0.9, 0.9*1.37 and 0.9*0.71 scale each axis by up to ±amp
     * and rotate it by up to ±amp/2 radians. Example: amp 0.55 and n1 = 1 give xScale ×1.55 and
     * xRot +0.275. When amp is 0 or less, nothing changes and an empty list comes back.
     */
    private static List<BoneState> disturbHierarchy(ModelPart root, float amp, float t, int seed) {
        List<BoneState> saved = new ArrayList();
        if (amp <= 0.0F) {
            return saved;
        } else {
            int base = seed * 31;
            root.getAllParts().forEach(part -> {
                int h = base + System.identityHashCode(part);
                // The low 16 bits of the hash map onto a phase in [0, 2π).
                float phase = (h & 65535) / 65536.0F * (float) (Math.PI * 2);
                float n1 = Mth.sin(t * 0.9F + phase);
                float n2 = Mth.sin(t * 0.9F * 1.37F + phase + 1.7F);
                float n3 = Mth.sin(t * 0.9F * 0.71F + phase + 3.1F);
                // The snapshot must be taken before the mutation so that restore can put back the
                // exact values.
                saved.add(new BoneState(part, part.xScale, part.yScale, part.zScale, part.xRot, part.yRot, part.zRot));
                part.xScale *= 1.0F + n1 * amp;
                part.yScale *= 1.0F + n2 * amp;
                part.zScale *= 1.0F + n3 * amp;
                part.xRot += n1 * amp * 0.5F;
                part.yRot += n2 * amp * 0.5F;
                part.zRot += n3 * amp * 0.5F;
            });
            return saved;
        }
    }

    /**
     * Writes the saved values back. Without this step the next frame would multiply on top of
     * already disturbed scales, and the shaking would build up.
     */
    private static void restore(List<BoneState> saved) {
        for (BoneState s : saved) {
            ModelPart p = s.part();
            p.xScale = s.xScale();
            p.yScale = s.yScale();
            p.zScale = s.zScale();
            p.xRot = s.xRot();
            p.yRot = s.yRot();
            p.zRot = s.zRot();
        }
    }

    /**
     * Fallback for non-hierarchical models. It uses a phase from the low 16 bits of the entity id,
     * scales the whole pose per axis, and tilts it about X by up to amp*25 degrees (13.75 at amp
     * 0.55). popPose in renderBody undoes it.
     */
    private static void disturbMatrix(PoseStack poseStack, float amp, float t, int seed) {
        if (amp <= 0.0F) {
            return;
        } else {
            float phase = (seed & 65535) / 65536.0F * (float) (Math.PI * 2);
            float sx = 1.0F + Mth.sin(t * 0.9F + phase) * amp;
            float sy = 1.0F + Mth.sin(t * 0.9F * 1.37F + phase + 1.7F) * amp;
            float sz = 1.0F + Mth.sin(t * 0.9F * 0.71F + phase + 3.1F) * amp;
            poseStack.scale(sx, sy, sz);
            poseStack.mulPose(Axis.XP.rotationDegrees(Mth.sin(t * 0.9F + phase) * amp * 25.0F));
        }
    }

    /**
     * Reuses the cached entity when its type still matches. Otherwise it creates a fresh entity in
     * the owner's level, makes it visible and replaces the cache entry. A type that does not
     * create a LivingEntity returns null and leaves the cache as it was.
     */
    private static LivingEntity oldStandIn(LivingEntity owner, EntityType<?> type) {
        LivingEntity kept = OLD_STAND_INS.get(owner.getUUID());
        if (kept != null && kept.getType() == type) {
            return kept;
        } else {
            Entity made = type.create(owner.level());
            if (made instanceof LivingEntity living) {
                living.setInvisible(false);
                OLD_STAND_INS.put(owner.getUUID(), living);
                return living;
            } else {
                return null;
            }
        }
    }

    /**
     * Cubic ease 3x²-2x³: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends.
     */
    private static float smoothstep(float x) {
        return x * x * (3.0F - 2.0F * x);
    }

    static void forget() {
        OLD_STAND_INS.clear();
    }

    /**
     * Pre-noise scale and rotation of one model part, kept so restore can undo disturbHierarchy.
     */
    private record BoneState(ModelPart part, float xScale, float yScale, float zScale, float xRot, float yRot, float zRot) {
    }
}
