/*
 * Measures and draws the bones of GeckoLib mobs as parts grafted onto a player. build and
 * extraSlot move every bone of the baked model to its initial snapshot and measure boxes under a
 * pose flipped on X and Y. In a finally block they then restore each bone's saved rotation,
 * position, scale and hidden flag. render first runs a render pass into a buffer source that
 * discards everything, so the bones take the mob's current pose. Then, for each graft, it hides
 * the other slots' bones, rests the piece's own bones, places them on the player's body part and
 * renders them into the real buffers.
 */
package com.alvevo.lust.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.alvevo.authcore.voxel.client.render.VoxelPlayerRenderer;
import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import com.alvevo.lust.LustMod;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;
import org.joml.Vector4f;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.state.BoneSnapshot;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.util.RenderUtil;

/**
 * Reads a mob's shape out of GeckoLib's own baked model, and draws its bones
 * as grafted parts on a player. Counterpart of {@link ClientShapeParts} for
 * GeckoLib mobs.
 */
final class GeckoParts {
    private GeckoParts() {}

    private static GeoEntityRenderer rendererOf(LivingEntity standIn) {
        EntityRenderer<? super LivingEntity> r = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(standIn);
        // Returns null unless the renderer is a GeoEntityRenderer and the entity is a
        // GeoAnimatable; the cast in modelOf relies on this.
        return r instanceof GeoEntityRenderer geo && standIn instanceof GeoAnimatable ? geo : null;
    }

    private static BakedGeoModel modelOf(GeoEntityRenderer renderer, LivingEntity standIn) {
        GeoModel model = renderer.getGeoModel();
        // The bones that are moved below belong to this baked model, which is why each caller
        // saves their state before touching them.
        return model.getBakedModel(model.getModelResource((GeoAnimatable) standIn));
    }

    /** The classified form of a GeckoLib mob, or null. Measured in the neutral pose. */
    static ChimeraRig.Rig build(LivingEntity standIn) {
        GeoEntityRenderer<?> renderer = rendererOf(standIn);
        if (renderer == null) return null;
        BakedGeoModel model = modelOf(renderer, standIn);
        if (model == null) return null;

        // Measured at rest and put back as they were afterwards.
        List<GeoBone> bones = new ArrayList<>();
        for (GeoBone top : model.topLevelBones()) collect(top, bones);
        // Saving happens before rest, so the finally block puts back whatever pose the last render
        // left on the bones.
        float[][] saved = save(bones);
        try {
            rest(bones);
            List<ChimeraRig.Bone> all = new ArrayList<>();
            // walk fills all depth-first, with top-level bones at depth 0 and a null parent.
            for (GeoBone top : model.topLevelBones()) walk(top, null, 0, flipped(), all);
            // classify receives a callback that measures a slot's box from its bones while
            // skipping the bones owned by the other slots.
            return ChimeraRig.classify(standIn.getType(), all, model,
                    (s, slots) -> localBox(s.handles(), ChimeraRig.otherHandles(slots, s)));
        } finally {
            restore(bones, saved);
        }
    }

    /** A slot for an added bone, with its own box measured at rest. */
    static ChimeraRig.Slot extraSlot(ChimeraRig.Rig rig, ChimeraRig.Bone bone) {
        List<GeoBone> bones = allBones((BakedGeoModel) rig.geo());
        float[][] saved = save(bones);
        try {
            rest(bones);
            // This bare slot has no box; it exists only so that handles and otherHandles can be
            // asked about the new bone.
            ChimeraRig.Slot bare = new ChimeraRig.Slot(bone, List.of(), ChimeraRig.Via.NAME, null);
            return new ChimeraRig.Slot(bone, List.of(), ChimeraRig.Via.NAME,
                    localBox(bare.handles(), ChimeraRig.otherHandles(rig.slots(), bare)));
        } finally {
            restore(bones, saved);
        }
    }

    /** A fresh pose flipped on X and Y. */
    private static PoseStack flipped() {
        PoseStack at = new PoseStack();
        // The same scale(-1, -1, 1) is applied before drawing in render, so measured boxes and
        // drawn bones use the same axes.
        at.scale(-1f, -1f, 1f);
        return at;
    }

    private static List<GeoBone> allBones(BakedGeoModel model) {
        List<GeoBone> out = new ArrayList<>();
        for (GeoBone top : model.topLevelBones()) collect(top, out);
        return out;
    }

    private static void collect(GeoBone bone, List<GeoBone> out) {
        out.add(bone);
        for (GeoBone c : bone.getChildBones()) collect(c, out);
    }

    private static float[][] save(List<GeoBone> bones) {
        float[][] out = new float[bones.size()][];
        for (int i = 0; i < bones.size(); i++) {
            GeoBone b = bones.get(i);
            // Ten floats per bone, in this order: rotation, position, scale, then the hidden flag
            // as 1 or 0. restore reads the same order.
            out[i] = new float[]{b.getRotX(), b.getRotY(), b.getRotZ(),
                    b.getPosX(), b.getPosY(), b.getPosZ(),
                    b.getScaleX(), b.getScaleY(), b.getScaleZ(), b.isHidden() ? 1f : 0f};
        }
        return out;
    }

    private static void restore(List<GeoBone> bones, float[][] saved) {
        for (int i = 0; i < bones.size(); i++) {
            GeoBone b = bones.get(i);
            float[] v = saved[i];
            b.setRotX(v[0]); b.setRotY(v[1]); b.setRotZ(v[2]);
            b.setPosX(v[3]); b.setPosY(v[4]); b.setPosZ(v[5]);
            b.setScaleX(v[6]); b.setScaleY(v[7]); b.setScaleZ(v[8]);
            b.setHidden(v[9] != 0f);
        }
    }

    /** Back to the neutral pose of each bone's initial snapshot. */
    private static void rest(List<GeoBone> bones) {
        for (GeoBone b : bones) toRest(b);
    }

    private static void toRest(GeoBone b) {
        BoneSnapshot snap = b.getInitialSnapshot();
        // A bone with no snapshot keeps its current pose. The hidden flag is never changed here.
        if (snap == null) return;
        b.setRotX(snap.getRotX()); b.setRotY(snap.getRotY()); b.setRotZ(snap.getRotZ());
        b.setPosX(snap.getOffsetX()); b.setPosY(snap.getOffsetY()); b.setPosZ(snap.getOffsetZ());
        b.setScaleX(snap.getScaleX()); b.setScaleY(snap.getScaleY()); b.setScaleZ(snap.getScaleZ());
    }

    /**
     * Walks the bone tree accumulating the pose matrix, records every bone and
     * returns the box of its whole subtree.
     */
    private static float[] walk(GeoBone bone, ChimeraRig.Bone parent, int depth, PoseStack at,
                                List<ChimeraRig.Bone> out) {
        // The box starts inverted, with min above max, which means empty; callers test for this
        // with box[0] <= box[3].
        float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        at.pushPose();
        RenderUtil.prepMatrixForBone(at, bone);
        float own = cubes(bone, at, box);
        // The bone's pivot in blocks, flipped on X and Y like the pose.
        float[] pivot = {-bone.getPivotX() / 16f, -bone.getPivotY() / 16f, bone.getPivotZ() / 16f};

        // own counts only this bone's cubes, while box keeps growing with the children below.
        ChimeraRig.Bone me = new ChimeraRig.Bone(ChimeraRig.normalise(bone.getName()), bone, parent, depth, box, own, pivot);
        out.add(me);
        for (GeoBone c : bone.getChildBones()) {
            float[] cb = walk(c, me, depth + 1, at, out);
            // A subtree with no cubes returns its inverted box, and it is skipped so it cannot
            // spread MAX_VALUE into the parent.
            if (cb[0] <= cb[3]) { // the child has a box and it is well-formed
                ChimeraRig.grow(box, cb[0], cb[1], cb[2]);
                ChimeraRig.grow(box, cb[3], cb[4], cb[5]);
            }
        }
        // Popping the pose means each sibling starts from the parent's matrix.
        at.popPose();
        return box;
    }

    /** Grows the box by the bone's own quads; returns the summed cube volume. */
    private static float cubes(GeoBone bone, PoseStack at, float[] box) {
        float own = 0f;
        Vector4f p = new Vector4f();
        for (GeoCube cube : bone.getCubes()) {
            // The volume is in model units, so a 4 by 6 by 2 cube adds 48.
            own += (float) (cube.size().x * cube.size().y * cube.size().z);
            at.pushPose();
            // These three steps rotate the cube about its own pivot before its vertices are
            // transformed.
            RenderUtil.translateToPivotPoint(at, cube);
            RenderUtil.rotateMatrixAroundCube(at, cube);
            RenderUtil.translateAwayFromPivotPoint(at, cube);
            Matrix4f m = at.last().pose();
            for (GeoQuad quad : cube.quads()) {
                if (quad == null) continue;
                for (GeoVertex v : quad.vertices()) {
                    m.transform(v.position().x(), v.position().y(), v.position().z(), 1f, p);
                    ChimeraRig.grow(box, p.x(), p.y(), p.z());
                }
            }
            at.popPose();
        }
        return own;
    }

    /** The bounding box of the handed bones and their children, skipping the given ones. */
    private static float[] localBox(List<Object> handles, Set<Object> skip) {
        float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (Object h : handles) {
            // Each handle is measured from a fresh flipped pose, so only that bone's own transform
            // is included, not its parents'.
            if (h instanceof GeoBone b) boxOf(b, flipped(), skip, box);
        }
        return box;
    }

    private static void boxOf(GeoBone bone, PoseStack at, Set<Object> skip, float[] box) {
        // A skipped bone leaves out its whole subtree, because the recursion stops here.
        if (skip.contains(bone)) return;
        at.pushPose();
        RenderUtil.prepMatrixForBone(at, bone);
        cubes(bone, at, box);
        for (GeoBone c : bone.getChildBones()) boxOf(c, at, skip, box);
        at.popPose();
    }

    // Renders into nothing: a render pass for the pose, not for pixels.
    private static final VertexConsumer NIENTE = new VertexConsumer() {
        public VertexConsumer addVertex(float x, float y, float z) { return this; }
        public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
        public VertexConsumer setUv(float u, float v) { return this; }
        public VertexConsumer setUv1(int u, int v) { return this; }
        public VertexConsumer setUv2(int u, int v) { return this; }
        public VertexConsumer setNormal(float x, float y, float z) { return this; }
    };
    /**
     * Every render type gets NIENTE, so the pose pass writes no vertices anywhere.
     */
    private static final MultiBufferSource SCARTO = type -> NIENTE;

    static boolean render(LivingEntity standIn, AbstractClientPlayer owner, PoseStack poseStack,
                          MultiBufferSource buffers, int light, float partialTick, float crescita,
                          Map<VoxelBodyPart, ClientShapeParts.Graft> grafts) {
        GeoEntityRenderer renderer = rendererOf(standIn);
        ChimeraRig.Rig rig = ChimeraRig.of(standIn);
        if (renderer == null || rig == null || !(rig.geo() instanceof BakedGeoModel model)
                || !(Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(owner) instanceof PlayerRenderer suo)) {
            return false;
        }

        // The whole model's state is saved before the throwaway pass changes it, and it is
        // restored in the outer finally.
        List<GeoBone> bones = allBones(model);
        float[][] saved = save(bones);
        boolean disegnato = false;
        try {
            // A throwaway render pass so the bones take their current pose.
            renderer.render(standIn, standIn.getYRot(), partialTick,
                    new PoseStack(), SCARTO, light);

            RenderType type = RenderType.entityCutoutNoCull(renderer.getTextureLocation(standIn));
            VertexConsumer consumer = buffers.getBuffer(type);

            for (var innesto : grafts.entrySet()) {
                VoxelBodyPart slot = innesto.getKey();
                ChimeraRig.Slot pezzo = ChimeraRig.source(rig, slot, innesto.getValue().from());
                // Grafts are skipped when there is no source slot, no rest box, or a rest box that
                // is still inverted, meaning empty.
                if (pezzo == null || pezzo.rest() == null || pezzo.rest()[0] > pezzo.rest()[3]) continue;

                // Hide the bones of every other slot so only this piece is drawn.
                List<GeoBone> spente = new ArrayList<>();
                for (Object h : ChimeraRig.otherHandles(rig.slots(), pezzo)) {
                    // Only bones that were visible are recorded, so unhiding them later leaves
                    // bones that were already hidden as they were.
                    if (h instanceof GeoBone b && !b.isHidden()) { b.setHidden(true); spente.add(b); }
                }

                // The piece's own bones go to their rest pose; the old values are kept to put back.
                List<GeoBone> parti = new ArrayList<>();
                for (Object h : pezzo.handles()) if (h instanceof GeoBone b) parti.add(b);
                Map<GeoBone, float[]> prima = new IdentityHashMap<>();
                for (GeoBone b : parti) {
                    // Only rotation and position are kept here; the scale that toRest also sets is
                    // put back by the outer restore.
                    prima.put(b, new float[]{b.getRotX(), b.getRotY(), b.getRotZ(),
                            b.getPosX(), b.getPosY(), b.getPosZ()});
                    toRest(b);
                }

                float[] b = pezzo.rest();
                poseStack.pushPose();
                try {
                    VoxelPlayerRenderer.poseOnBone(owner, suo, partialTick, poseStack, slot);
                    // k is the graft scale over 0.9375, clamped to 0.05..20, times a growth of at
                    // least 0.05. For example, a scale of 0.9375 with crescita 1 gives k = 1.
                    float k = Mth.clamp(innesto.getValue().scale() / 0.9375f, 0.05f, 20f) * Math.max(0.05f, crescita);
                    // Attached by the piece's measured box and its main bone's pivot.
                    poseStack.mulPose(MobVoxel.aggancio(slot, b, pezzo.main().pivot(), k));
                    poseStack.scale(-1f, -1f, 1f);
                    for (GeoBone p : parti) {
                        renderer.renderRecursively(poseStack, (software.bernie.geckolib.animatable.GeoAnimatable) standIn,
                                p, type, buffers, consumer, false, partialTick, light,
                                OverlayTexture.NO_OVERLAY, -1);
                    }
                    // Depth of the body piece, kept per player.
                    if (slot == VoxelBodyPart.BODY) {
                        // Stores minus half the box's Z depth, scaled by k and 0.9375. For
                        // example, a depth of 0.5 with k = 1 stores -0.234375.
                        MobVoxel.SCHIENA.put(owner.getUUID(), -(b[5] - b[2]) * k * 0.5f * 0.9375f);
                    }
                    // Set once any piece is drawn; a later piece that throws does not clear it.
                    disegnato = true;
                } finally {
                    poseStack.popPose();
                    for (GeoBone s : spente) s.setHidden(false);
                    // On the shared model: everything goes back, even if it blows up.
                    prima.forEach((bone, v) -> {
                        bone.setRotX(v[0]); bone.setRotY(v[1]); bone.setRotZ(v[2]);
                        bone.setPosX(v[3]); bone.setPosY(v[4]); bone.setPosZ(v[5]);
                    });
                }
            }
        } catch (RuntimeException rotto) {
            // The failing mob type is marked broken; the others go on.
            ShapeSkin.BROKEN.add(standIn.getType());
            // The mob type is added to BROKEN before this log line; the method still returns
            // whether any piece was drawn before the failure.
            LustMod.LOGGER.warn("Chimera: il renderer GeckoLib di {} rifiuta il pezzo", standIn.getType(), rotto);
        } finally {
            // Puts every bone back as it was before the pose pass, including scale and the hidden
            // flag.
            restore(bones, saved);
        }
        return disegnato;
    }
}
