package com.alvevo.lust.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.alvevo.authcore.voxel.client.render.VoxelPlayerRenderer;
import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import com.alvevo.lust.LustMod;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Il fallback che funziona per ogni creatura: ne disegna il modello vero, lo registra in quad,
 * e lo partisce da solo in zone del corpo dedotte dalle proporzioni del modello stesso.
 */
final class UniversalParts {

    /** Quante coordinate ha un vertice in quad: posizione, colore, uv, overlay, luce, normale. */
    private static final int STRIDE = 15;

    /** Un quad, nel formato ch'io stesso registro: 4 vertici di {x,y,z, rgba, u,v, overlay,
     *  lightmap, nx,ny,nz}. */
    record Quad(RenderType type, float[] v) {
        /**
         * Average of the x of the four vertices, each STRIDE floats apart. It gives the same value
         * as centre(q)[0].
         */
        float cx() { return (v[0] + v[STRIDE] + v[2 * STRIDE] + v[3 * STRIDE]) * 0.25F; }
        float cy() { return (v[1] + v[STRIDE + 1] + v[2 * STRIDE + 1] + v[3 * STRIDE + 1]) * 0.25F; }
    }

    /** Le zone di UNA creatura: dove racchiudono testa, torso e gli altri, in spazio del modello. */
    private record Zones(float minY, float maxY, float halfBody,
                         Map<VoxelBodyPart, float[]> boxes) {}

    /** Cache per tipo di creatura. */
    private static final Map<EntityType<?>, Zones> ZONES = new HashMap<>();

    private UniversalParts() {}

    /** Il riquadro di una zona della creatura, in spazio del modello; null se non l'abbiamo. */
    static float[] box(EntityType<?> type, VoxelBodyPart zone) {
        Zones z = ZONES.get(type);
        return z == null ? null : z.boxes().get(zone);
    }

    /** Butta via le zone registrate di tutte le creature, perché vengano ricalcolate. */
    static void forget() { ZONES.clear(); }

    /**
     * Un VertexConsumer che non disegna: registra i vertici che riceve e li raggruppa in quad.
     */
    static final class Recorder implements VertexConsumer {
        private final RenderType type;
        private final List<Quad> out;
        /** Il vertice che sto scrivendo, finché non arriva il successivo e so che il primo è completo. */
        private final float[] cur = new float[STRIDE];
        /** Sto mettendo insieme i 4 vertici del quad corrente. */
        private float[] quad = new float[4 * STRIDE];
        private int n;
        private boolean aperto;

        Recorder(RenderType type, List<Quad> out) {
            this.type = type;
            this.out = out;
            // cur is never cleared between vertices, so any field a vertex does not set keeps the
            // previous vertex's value. Only the very first vertex falls back to opaque white.
            cur[6] = cur[5] = cur[4] = cur[3] = 1F;   // colore bianco opaco di default
        }

        @Override public VertexConsumer addVertex(float x, float y, float z) {
            // A vertex is complete only when the next one starts. So the pending one is stored
            // first, and the last vertex of a draw needs an explicit flush().
            flush();
            cur[0] = x; cur[1] = y; cur[2] = z;
            aperto = true;
            return this;
        }

        @Override public VertexConsumer setColor(int r, int g, int b, int a) {
            cur[3] = r / 255F; cur[4] = g / 255F; cur[5] = b / 255F; cur[6] = a / 255F;
            return this;
        }

        @Override public VertexConsumer setUv(float u, float v) {
            cur[7] = u; cur[8] = v;
            return this;
        }

        @Override public VertexConsumer setUv1(int u, int v) {
            // The two ints are kept as the bits of a float and read back with
            // Float.floatToRawIntBits. For example u=10, v=0xF0 gives 0x00F0000A.
            cur[9] = Float.intBitsToFloat(u | (v << 16)); // OVERLAY_COORDS pacchetto u|v<<16
            return this;
        }

        @Override public VertexConsumer setUv2(int u, int v) {
            cur[10] = Float.intBitsToFloat(u | (v << 16)); // LIGHT_COORDS pacchetto u|v<<16
            return this;
        }

        @Override public VertexConsumer setNormal(float x, float y, float z) {
            cur[11] = x; cur[12] = y; cur[13] = z;
            return this;
        }

        /** Il vertice che stavo costruendo è completo: lo butto nel quad e, se sono in 4, lo emetto. */
        void flush() {
            // Calling it with no pending vertex does nothing, so a second flush is harmless. Fewer
            // than 4 leftover vertices are never emitted.
            if (!aperto) return;
            aperto = false;
            System.arraycopy(cur, 0, quad, n * STRIDE, STRIDE);
            if (++n == 4) {
                out.add(new Quad(type, quad));
                // A fresh array is needed because the Quad just added keeps a reference to the old
                // one.
                quad = new float[4 * STRIDE];
                n = 0;
            }
        }
    }

    /**
     * Disegno il modello vero della creatura da ferma e raddrizzata, e registro ogni quad di ogni
     * RenderType.
     */
    private static List<Quad> record(LivingEntity standIn, float partialTick, int light) {
        List<Quad> quads = new ArrayList<>();
        Map<RenderType, Recorder> recorders = new LinkedHashMap<>();
        // There is one Recorder per RenderType, all appending to one list, so quads stay in draw
        // order whatever their type.
        MultiBufferSource source = type -> recorders.computeIfAbsent(type, t -> new Recorder(t, quads));

        // Azzero le rotazioni per la cattura; in finally rimetto tutto com'era.
        float body = standIn.yBodyRot, bodyO = standIn.yBodyRotO;
        float head = standIn.yHeadRot, headO = standIn.yHeadRotO;
        float pitch = standIn.getXRot(), pitchO = standIn.xRotO;
        float yaw = standIn.getYRot(), yawO = standIn.yRotO;
        try {
            standIn.yHeadRotO = 0F; standIn.yHeadRot = 0F;
            standIn.yBodyRotO = 0F; standIn.yBodyRot = 0F;
            standIn.setXRot(0F); standIn.xRotO = 0F;
            standIn.setYRot(0F); standIn.yRotO = 0F;
            // A fresh PoseStack and zero rotations make every creature land in the same capture
            // space, independent of where and how it faces.
            Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(standIn)
                    .render(standIn, 0F, partialTick, new PoseStack(), source, light);
            // This pushes out each recorder's last vertex. Without it the final quad of every
            // RenderType would be lost.
            recorders.values().forEach(Recorder::flush);
        } finally {
            standIn.yBodyRot = body; standIn.yBodyRotO = bodyO;
            standIn.yHeadRot = head; standIn.yHeadRotO = headO;
            standIn.setXRot(pitch); standIn.xRotO = pitchO;
            standIn.setYRot(yaw); standIn.yRotO = yawO;
        }
        return quads;
    }

    /**
     * Registro in quad qualunque cosa disegni {@code draw}.
     */
    static List<Quad> capture(Consumer<MultiBufferSource> draw) {
        List<Quad> quads = new ArrayList<>();
        Map<RenderType, Recorder> recorders = new LinkedHashMap<>();
        // Same recording as record(), but without touching any entity's rotation.
        draw.accept(type -> recorders.computeIfAbsent(type, t -> new Recorder(t, quads)));
        recorders.values().forEach(Recorder::flush);
        return quads;
    }

    /** Il centroide di un quad. */
    static float[] centre(Quad q) {
        float[] v = q.v();
        return new float[] {
                (v[0] + v[STRIDE] + v[2 * STRIDE] + v[3 * STRIDE]) * 0.25F,
                (v[1] + v[STRIDE + 1] + v[2 * STRIDE + 1] + v[3 * STRIDE + 1]) * 0.25F,
                (v[2] + v[STRIDE + 2] + v[2 * STRIDE + 2] + v[3 * STRIDE + 2]) * 0.25F };
    }

    /** Disegno un quad registrato con la posa data e la luce data, tenendo il suo RenderType,
     *  colore, uv e overlay. */
    static void emit(Quad q, Matrix4f pose, Matrix3f normals, MultiBufferSource buffers, int light) {
        VertexConsumer out = buffers.getBuffer(q.type());
        Vector4f p = new Vector4f();
        Vector3f n = new Vector3f();
        float[] v = q.v();
        for (int i = 0; i < 4; i++) {
            int o = i * STRIDE;
            pose.transform(v[o], v[o + 1], v[o + 2], 1F, p);
            normals.transform(v[o + 11], v[o + 12], v[o + 13], n);
            // The recorded lightmap is ignored; every vertex gets the light passed in.
            out.addVertex(p.x(), p.y(), p.z(), argb(v, o), v[o + 7], v[o + 8],
                    Float.floatToRawIntBits(v[o + 9]), light, n.x(), n.y(), n.z());
        }
    }

    /** Il colore del vertice a posizione {@code o}, dentro un quad. */
    private static int argb(float[] v, int o) {
        // colorFromFloat takes alpha first, and alpha sits at slot 6.
        return FastColor.ARGB32.colorFromFloat(v[o + 6], v[o + 3], v[o + 4], v[o + 5]);
    }

    /** In quale zona della chimera cade questo quad, secondo quanto in alto sta nella creatura. */
    private static VoxelBodyPart zoneOf(Quad q, Zones z) {
        float h = z.maxY() - z.minY();
        // The quad's height is taken as a fraction of the model's height, in capture space. For
        // example minY=-2, maxY=0 and cy=-0.4 give 0.8, which is HEAD. The 1e-4 floor avoids
        // dividing by zero on a flat model.
        float y = (q.cy() - z.minY()) / Math.max(1e-4F, h);
        if (y >= 0.72F) return VoxelBodyPart.HEAD;              // la fascia più alta è la testa
        float x = q.cx();
        // Below 0.36 the quad is a leg, split by the sign of x; x exactly 0 counts as LEFT_LEG.
        if (y < 0.36F) return x < 0 ? VoxelBodyPart.RIGHT_LEG : VoxelBodyPart.LEFT_LEG;
        // In the middle band, a quad within halfBody of the centre line is torso, and anything
        // farther out is an arm.
        if (Math.abs(x) <= z.halfBody()) return VoxelBodyPart.BODY;
        return x < 0 ? VoxelBodyPart.RIGHT_ARM : VoxelBodyPart.LEFT_ARM;
    }

    /** Dallo spazio di cattura a quello del modello: y e z si ribaltano, x resta. */
    private static float[] toModel(float x, float y, float z) {
        // Zones are classified in capture space, but boxes and drawing work in model space. The
        // normals in render are flipped to match.
        return new float[] {x, -y, -z};
    }

    /** Le zone della creatura, calcolate una volta per tipo e tenute in cache. */
    private static Zones zones(LivingEntity standIn, List<Quad> quads) {
        // Zones are computed only for the first capture of each type. Later quads of that type are
        // split by those same bounds until forget().
        return ZONES.computeIfAbsent(standIn.getType(), t -> {
            // maxX starts at 0, so halfBody is never negative. For example maxX=0.5 gives halfBody
            // 0.225.
            float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxX = 0F;
            for (Quad q : quads) for (int i = 0; i < 4; i++) {
                minY = Math.min(minY, q.v()[i * STRIDE + 1]);
                maxY = Math.max(maxY, q.v()[i * STRIDE + 1]);
                maxX = Math.max(maxX, Math.abs(q.v()[i * STRIDE]));
            }
            Zones z = new Zones(minY, maxY, maxX * 0.45F, new EnumMap<>(VoxelBodyPart.class));
            for (Quad q : quads) {
                // Each box starts inverted so the first grow sets it. Zones with no quads get no
                // entry, and box() then returns null.
                float[] box = z.boxes().computeIfAbsent(zoneOf(q, z),
                        k -> new float[] {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                                -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE});
                for (int i = 0; i < 4; i++) {
                    float[] m = toModel(q.v()[i * STRIDE], q.v()[i * STRIDE + 1],
                            q.v()[i * STRIDE + 2]);
                    ChimeraRig.grow(box, m[0], m[1], m[2]);
                }
            }
            return z;
        });
    }

    /**
     * Le zone in cui il modello di QUESTA creatura ha effettivamente dei quad; vuoto se non si
     * lascia registrare.
     */
    static Set<VoxelBodyPart> zonesOf(LivingEntity standIn) {
        try {
            // A zero partial tick and a fixed light are used here, since only the geometry
            // matters.
            List<Quad> quads = record(standIn, 0F, 0xF000F0);
            if (quads.isEmpty()) return java.util.Set.of();
            // This is the cached map's own key set, not a copy, so changing it changes the cache.
            return zones(standIn, quads).boxes().keySet();
        } catch (RuntimeException broken) {
            // Unlike render(), a failure here does not mark the type as broken.
            return java.util.Set.of();   // una creatura che non si lascia leggere non è un motivo per
        }                                // far cadere chiunque la voglia guardare.
    }

    /**
     * La render della chimera generica: disegno il modello vero della creatura e ne aggancio le
     * zone richieste alle ossa del giocatore.
     */
    static boolean render(LivingEntity standIn, AbstractClientPlayer owner, PoseStack poseStack,
                          MultiBufferSource buffers, int light, float partialTick, float crescita,
                          Map<VoxelBodyPart, ClientShapeParts.Graft> grafts) {
        // poseOnBone needs the owner's PlayerRenderer; without one nothing is drawn.
        if (!(Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(owner)
                instanceof PlayerRenderer suo)) return false;
        List<Quad> quads;
        try {
            quads = record(standIn, partialTick, light);
        } catch (RuntimeException broken) {
            // Il renderer di questa creatura non si lascia registrare: lo segno e rinuncio.
            com.alvevo.lust.client.ShapeSkin.BROKEN.add(standIn.getType());
            com.alvevo.lust.LustMod.LOGGER.warn(
                    "Chimera: il renderer di {} non si lascia registrare", standIn.getType(), broken);
            return false;
        }
        if (quads.isEmpty()) return false;
        Zones z = zones(standIn, quads);
        boolean disegnato = false;

        // Un innesto per ogni parte del corpo richiesta, preso dalla zona indicata della creatura.
        for (Map.Entry<VoxelBodyPart, ClientShapeParts.Graft> innesto : grafts.entrySet()) {
            VoxelBodyPart slot = innesto.getKey();
            VoxelBodyPart from = slot;
            // from() is matched by name ignoring case, and there is no break, so the last match
            // wins. If nothing matches, including a null from(), the slot's own zone is used.
            for (VoxelBodyPart p : VoxelBodyPart.values())
                if (p.name().equalsIgnoreCase(innesto.getValue().from())) from = p;
            float[] b = z.boxes().get(from);
            // A requested zone the creature has no quads in is skipped silently.
            if (b == null) continue;

            poseStack.pushPose();
            try {
                VoxelPlayerRenderer.poseOnBone(owner, suo, partialTick, poseStack, slot);
                // For example scale 0.9375 with crescita 1 gives k=1, and scale 0.46875 with
                // crescita 0.5 gives 0.25. Both factors have floors, so k is never zero.
                float k = Mth.clamp(innesto.getValue().scale() / 0.9375F, 0.05F, 20F)
                        * Math.max(0.05F, crescita);
                poseStack.mulPose(MobVoxel.aggancio(slot, b, null, k));

                // Da qui ogni vertice ha la STESSA trasformazione: la prendo una volta sola.
                Matrix4f pose = poseStack.last().pose();
                Matrix3f normals = poseStack.last().normal();
                Vector4f p = new Vector4f();
                Vector3f n = new Vector3f();
                for (Quad q : quads) {
                    // Every graft scans all quads, so a zone taken by two slots is drawn twice.
                    if (zoneOf(q, z) != from) continue;     // solo la zona che si è presa
                    VertexConsumer out = buffers.getBuffer(q.type());
                    for (int i = 0; i < 4; i++) {
                        float[] v = q.v();
                        int o = i * STRIDE;
                        float[] m = toModel(v[o], v[o + 1], v[o + 2]);
                        pose.transform(m[0], m[1], m[2], 1F, p);
                        normals.transform(v[o + 11], -v[o + 12], -v[o + 13], n);
                        // L'overlay viene dal quad registrato; la luce è quella passata.
                        int overlay = Float.floatToRawIntBits(v[o + 9]);
                        out.addVertex(p.x(), p.y(), p.z(),
                                argb(v, o), v[o + 7], v[o + 8], overlay, light,
                                n.x(), n.y(), n.z());
                    }
                    disegnato = true;
                }
            } finally {
                // Popping in finally keeps the caller's stack balanced even if posing throws.
                poseStack.popPose();
            }
        }
        // This is true only if at least one quad was actually sent to the buffers.
        return disegnato;
    }
}
