package com.alvevo.lust.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.alvevo.authcore.voxel.client.render.VoxelPlayerRenderer;
import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import com.alvevo.lust.LustMod;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * I modelli Citadel, letti per riflessione: ossa, scatole a riposo e disegno dei pezzi innestati.
 */
final class CitadelParts {

    private CitadelParts() {}

    /**
     * Classes are compared by fully qualified name, so Citadel's classes are never referenced by
     * the compiler here.
     */
    private static final String BASIC_MODEL = "com.github.alexthe666.citadel.client.model.basic.BasicEntityModel";
    private static final String BASIC_PART  = "com.github.alexthe666.citadel.client.model.basic.BasicModelPart";

    /**
     * Walks up from the model's own class, so any subclass of the basic model counts as Citadel.
     */
    static boolean is(Object model) {
        for (Class<?> c = model.getClass(); c != null; c = c.getSuperclass()) {
            if (c.getName().equals(BASIC_MODEL)) return true;
        }
        return false;
    }

    /**
     * Same name test as `is`, but for model parts; null gives false.
     */
    private static boolean isPart(Object o) {
        if (o == null) return false;
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            if (c.getName().equals(BASIC_PART)) return true;
        }
        return false;
    }

    /** Campi e metodi già cercati, anche quelli che non esistono. */
    private static final Map<String, Field> FIELDS = new HashMap<>();
    /**
     * Misses are stored as null values, so a lookup that failed once is not repeated.
     */
    private static final Map<String, Method> METHODS = new HashMap<>();

    /** Il campo, cercato risalendo le superclassi. */
    private static Field field(Class<?> type, String name) {
        // The key uses the requested class, not the declaring one, so a field found on a
        // superclass is cached once for each subclass that asks.
        String key = type.getName() + "#" + name;
        // `containsKey` rather than a null check, so a cached null miss returns at once.
        if (FIELDS.containsKey(key)) return FIELDS.get(key);
        Field found = null;
        // The loop stops at the first class that declares the name, so a subclass field hides a
        // superclass field of the same name.
        for (Class<?> c = type; c != null && found == null; c = c.getSuperclass()) {
            try {
                found = c.getDeclaredField(name);
                found.setAccessible(true);
            } catch (NoSuchFieldException | RuntimeException ignored) {
                // Clearing `found` after a failed `setAccessible` lets the loop go on to the
                // superclass.
                found = null;
            }
        }
        FIELDS.put(key, found);
        return found;
    }

    /**
     * A missing field reads as 0f.
     */
    private static float f(Object o, String name) {
        try {
            Field fl = field(o.getClass(), name);
            return fl == null ? 0f : fl.getFloat(o);
        } catch (ReflectiveOperationException e) {
            return 0f;
        }
    }

    /**
     * Missing or final fields are left as they are, without an error.
     */
    private static void setF(Object o, String name, float v) {
        try {
            Field fl = field(o.getClass(), name);
            if (fl != null && !Modifier.isFinal(fl.getModifiers())) fl.setFloat(o, v);
        } catch (ReflectiveOperationException ignored) {}
    }

    /**
     * A missing field reads as null.
     */
    private static Object get(Object o, String name) {
        try {
            Field fl = field(o.getClass(), name);
            return fl == null ? null : fl.get(o);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** La visibilità che Citadel rispetta per conto suo. */
    private static boolean shown(Object part) {
        try {
            Field fl = field(part.getClass(), "showModel");
            // A part with no `showModel` field counts as visible.
            return fl == null || fl.getBoolean(part);
        } catch (ReflectiveOperationException e) {
            return true;
        }
    }

    private static void show(Object part, boolean on) {
        try {
            Field fl = field(part.getClass(), "showModel");
            if (fl != null) fl.setBoolean(part, on);
        } catch (ReflectiveOperationException ignored) {}
    }

    /** Il metodo, cercato risalendo le superclassi; la chiave conta solo il numero di argomenti. */
    private static Method method(Class<?> type, String name, Class<?>... args) {
        String key = type.getName() + "#" + name + args.length;
        if (METHODS.containsKey(key)) return METHODS.get(key);
        Method found = null;
        for (Class<?> c = type; c != null && found == null; c = c.getSuperclass()) {
            try {
                found = c.getDeclaredMethod(name, args);
                found.setAccessible(true);
            } catch (NoSuchMethodException | RuntimeException ignored) {
                found = null;
            }
        }
        METHODS.put(key, found);
        return found;
    }

    /** La trasformazione locale del pezzo, così com'è nel modello di Citadel. */
    private static void transform(Object part, PoseStack at) {
        try {
            // If neither transform method exists, the stack is unchanged and the part is drawn in
            // its parent's space.
            Method m = method(part.getClass(), "translateAndRotate", PoseStack.class);
            if (m == null) m = method(part.getClass(), "translateRotate", PoseStack.class);
            if (m != null) m.invoke(part, at);
        } catch (ReflectiveOperationException ignored) {}
    }

    private static List<?> list(Object part, String name) {
        Object l = get(part, name);
        // A missing or non-list field gives an empty list, so callers' loops run zero times.
        return l instanceof List<?> list ? list : List.of();
    }

    /** I campi della posa corrente e, nello stesso ordine, quelli della posa a riposo. */
    private static final String[] POSE = {
            "rotationPointX", "rotationPointY", "rotationPointZ",
            "rotateAngleX",   "rotateAngleY",   "rotateAngleZ",
            "offsetX",        "offsetY",        "offsetZ"
    };
    /**
     * `REST[i]` is the rest value for `POSE[i]`; for example, `REST[3]` (`defaultRotationX`) feeds
     * `rotateAngleX`.
     */
    private static final String[] REST = {
            "defaultPositionX", "defaultPositionY", "defaultPositionZ",
            "defaultRotationX", "defaultRotationY", "defaultRotationZ",
            "defaultOffsetX",   "defaultOffsetY",   "defaultOffsetZ"
    };

    /** Nove numeri più la visibilità. */
    private static float[] pose(Object part) {
        // Ten slots: indices 0–8 follow `POSE`, and index 9 holds visibility as 1 or 0.
        float[] v = new float[POSE.length + 1];
        for (int i = 0; i < POSE.length; i++) v[i] = f(part, POSE[i]);
        v[POSE.length] = shown(part) ? 1f : 0f;
        return v;
    }

    /**
     * Inverse of `pose`, using the same array layout.
     */
    private static void load(Object part, float[] v) {
        for (int i = 0; i < POSE.length; i++) setF(part, POSE[i], v[i]);
        show(part, v[POSE.length] != 0f);
    }

    /** Il pezzo alla posa a riposo, e non a quella che l'animazione ci aveva lasciato. */
    private static void toRest(Object part) {
        // Only `defaultPositionX` is checked; any other missing rest field reads as 0. For
        // example, a missing `defaultOffsetX` sets `offsetX` to 0.
        if (field(part.getClass(), "defaultPositionX") == null) return;
        for (int i = 0; i < POSE.length; i++) setF(part, POSE[i], f(part, REST[i]));
    }

    /** Le ossa di Citadel, o null se il modello non è Citadel o non ha parti. */
    static ChimeraRig.Rig build(LivingEntity standIn) {
        EntityRenderer<? super LivingEntity> renderer =
                Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(standIn);
        // Null for renderers that are not living-entity renderers and for models that are not
        // Citadel.
        if (!(renderer instanceof LivingEntityRenderer<?, ?> living) || !is(living.getModel())) {
            return null;
        }
        EntityModel<?> model = living.getModel();

        /* Il nome del campo sotto cui il modello conserva il pezzo. */
        Map<Object, String> names = new IdentityHashMap<>();
        // Field values are matched by identity. Subclass fields are scanned first, so
        // `putIfAbsent` keeps the subclass field's name when one part sits in several fields.
        for (Class<?> c = model.getClass(); c != null; c = c.getSuperclass()) {
            for (Field fl : c.getDeclaredFields()) {
                try {
                    fl.setAccessible(true);
                    Object v = fl.get(model);
                    if (isPart(v)) names.putIfAbsent(v, fl.getName());
                } catch (ReflectiveOperationException | RuntimeException ignored) {}
            }
        }

        /* Le radici. Non tocca a noi scoprirle: le elenca Citadel stesso. */
        List<Object> roots = new ArrayList<>();
        try {
            // The roots come only from the no-argument `parts()` method; entries that are not
            // parts are dropped.
            Method parts = method(model.getClass(), "parts");
            Object it = parts == null ? null : parts.invoke(model);
            if (it instanceof Iterable<?> iterable) {
                for (Object p : iterable) if (isPart(p)) roots.add(p);
            }
        } catch (ReflectiveOperationException ignored) {}
        if (roots.isEmpty()) return null;

        /* Pose salvate, pezzi a riposo, poi le ossa; alla fine le pose tornano com'erano. */
        List<Object> every = new ArrayList<>();
        // `collect` adds each reachable part once.
        for (Object r : roots) collect(r, every);
        Map<Object, float[]> saved = new IdentityHashMap<>();
        // Poses are saved before `toRest` runs, so the finally block can undo both the rest pose
        // and the animation.
        for (Object p : every) saved.put(p, pose(p));
        try {
            for (Object p : every) toRest(p);

            List<ChimeraRig.Bone> all = new ArrayList<>();
            // Each root starts from a fresh identity stack, so bone boxes are in model space.
            for (Object r : roots) walk(r, names, null, 0, new PoseStack(), all);
            // `classify` runs inside the try, so the restore in finally happens only after it
            // returns.
            return ChimeraRig.classify(standIn.getType(), all, null,
                    (s, slots) -> localBox(s.handles(), ChimeraRig.otherHandles(slots, s)));
        } finally {
            saved.forEach(CitadelParts::load);
        }
    }

    /**
     * The `contains` check stops parts that are reached twice, or through a loop, from being added
     * again.
     */
    private static void collect(Object part, List<Object> out) {
        if (out.contains(part)) return;
        out.add(part);
        for (Object c : list(part, "childModels")) if (isPart(c)) collect(c, out);
    }

    private static String nameOf(Object part, Map<Object, String> names) {
        String n = names.get(part);
        if (n == null && get(part, "boxName") instanceof String box) n = box;
        // The name comes from the model field first, then `boxName`, then `"part"` plus the
        // identity hash.
        return n == null ? "part" + System.identityHashCode(part) : n;
    }

    /** Un osso per pezzo, con la scatola che comprende anche quelle dei figli. */
    private static float[] walk(Object part, Map<Object, String> names, ChimeraRig.Bone parent, int depth,
                                PoseStack at, List<ChimeraRig.Bone> out) {
        // The box is min xyz then max xyz. It starts inverted, so an empty box keeps min > max.
        float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE,
                -Float.MAX_VALUE};
        // Push and pop keep each child's transform nested under its parent without affecting
        // siblings.
        at.pushPose();
        transform(part, at);

        float own = cubes(part, at, box);
        // The pivot is the rotation point in blocks; for example, a `rotationPointY` of 24 becomes
        // 1.5.
        ChimeraRig.Bone me = new ChimeraRig.Bone(ChimeraRig.normalise(nameOf(part, names)), part, parent, depth,
                box, own,
                new float[] {
                        f(part, "rotationPointX") / 16f,
                        f(part, "rotationPointY") / 16f,
                        f(part, "rotationPointZ") / 16f
                });
        out.add(me);

        for (Object c : list(part, "childModels")) {
            if (!isPart(c)) continue;
            float[] cb = walk(c, names, me, depth + 1, at, out);
            // An empty child box (min x > max x) is skipped. Otherwise its two corners grow this
            // box, so the box covers the whole subtree.
            if (cb[0] <= cb[3]) {
                ChimeraRig.grow(box, cb[0], cb[1], cb[2]);
                ChimeraRig.grow(box, cb[3], cb[4], cb[5]);
            }
        }
        at.popPose();
        return box;
    }

    private static float cubes(Object part, PoseStack at, float[] box) {
        float own = 0f;
        // Read once, which is valid because the stack does not change inside the loop.
        Matrix4f m = at.last().pose();
        Vector4f p = new Vector4f();
        for (Object cube : list(part, "cubeList")) {
            float x1 = f(cube, "posX1"), y1 = f(cube, "posY1"), z1 = f(cube, "posZ1");
            float x2 = f(cube, "posX2"), y2 = f(cube, "posY2"), z2 = f(cube, "posZ2");
            // Absolute volume in pixel units; for example, a 4×12×4 cube adds 192.
            own += Math.abs((x2 - x1) * (y2 - y1) * (z2 - z1));
            // Bits 0, 1 and 2 of k pick the x, y and z end. For example, k = 5 (101) gives x2, y1,
            // z2, so all eight corners of the transformed cube grow the box.
            for (int k = 0; k < 8; k++) {
                m.transform(((k & 1) == 0 ? x1 : x2) / 16f,
                        ((k & 2) == 0 ? y1 : y2) / 16f,
                        ((k & 4) == 0 ? z1 : z2) / 16f, 1f, p);
                ChimeraRig.grow(box, p.x(), p.y(), p.z());
            }
        }
        return own;
    }

    /**
     * Each handle starts from identity, so the box includes the handle's own transform and is in
     * its parent's space.
     */
    private static float[] localBox(List<Object> handles, Set<Object> skip) {
        float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE,
                -Float.MAX_VALUE};
        for (Object h : handles) boxOf(h, new PoseStack(), skip, box);
        return box;
    }

    private static void boxOf(Object part, PoseStack at, Set<Object> skip, float[] box) {
        // A skipped part also drops its whole subtree from the box.
        if (skip.contains(part)) return;
        at.pushPose();
        transform(part, at);
        cubes(part, at, box);
        for (Object c : list(part, "childModels")) {
            if (isPart(c)) boxOf(c, at, skip, box);
        }
        at.popPose();
    }

    /**
     * The bare slot exists only so `otherHandles` can exclude the other slots' parts; poses are
     * saved and restored as in `build`.
     */
    static ChimeraRig.Slot extraSlot(ChimeraRig.Rig rig, ChimeraRig.Bone bone) {
        Map<Object, float[]> saved = new IdentityHashMap<>();
        for (ChimeraRig.Bone b : rig.all()) saved.put(b.handle(), pose(b.handle()));
        try {
            for (Object p : saved.keySet()) toRest(p);
            ChimeraRig.Slot bare = new ChimeraRig.Slot(bone, List.of(), ChimeraRig.Via.NAME, null);
            return new ChimeraRig.Slot(bone, List.of(), ChimeraRig.Via.NAME,
                    localBox(bare.handles(), ChimeraRig.otherHandles(rig.slots(), bare)));
        } finally {
            saved.forEach(CitadelParts::load);
        }
    }

    /**
     * Disegna i pezzi innestati presi dal modello Citadel; vero se almeno uno è stato disegnato.
     */
    static boolean render(LivingEntity standIn, AbstractClientPlayer owner, PoseStack poseStack,
                          MultiBufferSource buffers, int light, float partialTick, float crescita,
                          Map<VoxelBodyPart, ClientShapeParts.Graft> grafts) {
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        ChimeraRig.Rig rig = ChimeraRig.of(standIn);
        if (!(dispatcher.getRenderer(standIn) instanceof LivingEntityRenderer<?, ?> living)
                || rig == null || !(dispatcher.getRenderer(owner) instanceof PlayerRenderer suo)) return false;
        ResourceLocation texture = MobVoxel.textureLocation(living, standIn);
        if (texture == null) return false;
        // Looked up lazily on the first part and reused for every later part in this call.
        Method render = null;

        Map<Object, float[]> saved = new LinkedHashMap<>();
        for (ChimeraRig.Bone b : rig.all()) saved.put(b.handle(), pose(b.handle()));
        boolean disegnato = false;
        try {
            // Animation runs after the poses are saved, so the finally restore also undoes it.
            MobVoxel.animateFor(living.getModel(), standIn, owner, partialTick);

            /* Un solo buffer per tutti i pezzi. */
            VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(texture));

            for (Map.Entry<VoxelBodyPart, ClientShapeParts.Graft> innesto : grafts.entrySet()) {
                VoxelBodyPart slot = innesto.getKey();
                ChimeraRig.Slot pezzo = ChimeraRig.source(rig, slot, innesto.getValue().from());
                // Skips grafts with no source slot, no rest box, or an empty rest box.
                if (pezzo == null || pezzo.rest() == null || pezzo.rest()[0] > pezzo.rest()[3]) continue;

                /* Spenti i pezzi delle altre parti, anche quelli nidificati dentro a questo. */
                List<Object> spente = new ArrayList<>();
                // Only parts that are currently shown are hidden and recorded, so the finally
                // block re-shows exactly those.
                for (Object h : ChimeraRig.otherHandles(rig.slots(), pezzo)) {
                    if (shown(h)) {
                        show(h, false);
                        spente.add(h);
                    }
                }

                /* Il pezzo a riposo. */
                List<Object> parti = pezzo.handles();
                // Puts this slot's parts back to rest over the animated pose; parts in no slot
                // keep the animation.
                for (Object p : parti) toRest(p);
                float[] b = pezzo.rest();

                poseStack.pushPose();
                try {
                    VoxelPlayerRenderer.poseOnBone(owner, suo, partialTick, poseStack, slot);
                    // The scale is divided by 0.9375, clamped to 0.05–20, then multiplied by
                    // growth, which is floored at 0.05. For example, a scale of 0.9375 with
                    // crescita 0.5 gives k = 0.5.
                    float k = Mth.clamp(innesto.getValue().scale() / 0.9375f, 0.05f, 20f)
                            * Math.max(0.05f, crescita);
                    poseStack.mulPose(MobVoxel.aggancio(slot, b, pezzo.main().pivot(), k));
                    for (Object p : parti) {
                        if (render == null) {
                            render = method(p.getClass(), "render",
                                    PoseStack.class, VertexConsumer.class, int.class, int.class, int.class);
                        }
                        if (render != null) {
                            render.invoke(p, poseStack, consumer, light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
                            disegnato = true;
                        }
                    }
                    if (slot == VoxelBodyPart.BODY) {
                        // Stores half the box's z depth, negated and scaled; for example, with
                        // b[2] = -0.25, b[5] = 0.25 and k = 1, the value is -0.234375.
                        MobVoxel.SCHIENA.put(owner.getUUID(), -(b[5] - b[2]) * k * 0.5f * 0.9375f);
                    }
                } finally {
                    poseStack.popPose();
                    // Runs for each graft, so parts hidden for one graft are visible again before
                    // the next.
                    for (Object h : spente) show(h, true);
                }
            }
        } catch (ReflectiveOperationException | RuntimeException rotto) {
            /* Il tipo che rifiuta il pezzo finisce tra i modelli rotti. */
            ShapeSkin.BROKEN.add(standIn.getType());
            // Any failure also skips the remaining grafts; the type is added to `BROKEN` and
            // logged.
            LustMod.LOGGER.warn("Chimera: il modello Citadel di {} rifiuta il pezzo", standIn.getType(), rotto);
        } finally {
            /* I pezzi tornano dove l'animazione li aveva messi. */
            saved.forEach(CitadelParts::load);
        }
        // True only if at least one part's `render` was invoked.
        return disegnato;
    }
}
