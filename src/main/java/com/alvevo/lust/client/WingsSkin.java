/*
 * Draws two bone-animated wings on a player's back during RenderPlayerEvent.Pre. Each render goes
 * through the same steps. avanza advances that player's timers in a shared Stato. pose blends the
 * idle and flight animations by the flight weight into one matrix per bone. The pose stack is then
 * moved to the back and WingsVoxel.disegna draws the model. STATI keeps state per UUID and is
 * emptied only by forget(). The static disegna helper emits one cube's quads.
 */
package com.alvevo.lust.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.alvevo.authcore.voxel.common.VoxelBodyPart;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Vestito client-side: due ali sulla schiena, animate a riposo e in volo. */
@EventBusSubscriber(modid = "reauthlust", value = Dist.CLIENT)
public final class WingsSkin {

    /**
     * SCALE is applied after the translation, so ALTEZZA and DIETRO (height and depth) are not
     * scaled.
     */
    private static final float SCALE = 1.5F;
    private static final float ALTEZZA = 1.69F;
    private static final float DIETRO = -0.29F;

    /**
     * The idle breathing picks a new target speed between 0.55 and 1.0 every 10 to 15 seconds, and
     * reaches it with a 1 second time constant.
     */
    private static final float IDLE_CAMBIO_MIN = 10.0F;
    private static final float IDLE_CAMBIO_MAX = 15.0F;
    private static final float IDLE_VELOCITA_MIN = 0.55F;
    private static final float IDLE_ADATTAMENTO = 1.0F;

    /** Battito delle ali in volo, regolabile al volo (/wings beat <x>): 1x = la cadenza base dell'animazione. */
    static float battito = 1.5F;

    /**
     * DISSOLVENZA is the time constant in seconds for the flight weight. NASCITA and SCIOGLIMENTO
     * are how long the wings take to appear (1 s) and to vanish (0.6 s).
     */
    private static final float DISSOLVENZA = 0.25F;
    private static final float NASCITA = 1.0F;
    private static final float SCIOGLIMENTO = 4.0F * 0.15F;

    /** Stato del vestito per giocatore: tempi di idle e di volo, velocità del respiro, peso del volo e comparsa/scomparsa. */
    private static final class Stato {
        private float tempoIdle;
        private float tempoVolo;
        private float velocita = 1.0F;
        private float velocitaVoluta = 1.0F;
        /**
         * Nanosecond deadline for the next idle speed target. Because it starts at 0, the first
         * avanza picks a target.
         */
        private long prossimoCambio;
        /**
         * Flight weight from 0 (idle) to 1 (flight), eased toward ClientWings.inVolo.
         */
        private float volo;
        /**
         * Nanosecond time of the last avanza, where 0 means never.
         */
        private long ultimo;
        private boolean fuori;
        /**
         * Time at which fuori last flipped; the fade progress is measured from here.
         */
        private long cambio;
    }

    private static final Map<UUID, Stato> STATI = new HashMap<>();
    private static final RandomSource CASO = RandomSource.create();
    /**
     * Baseline torso height and back depth, subtracted so a torso matching them shifts the wings
     * by zero.
     */
    private static final float COLLO = 1.40625F;
    private static final float SCHIENA = -0.1171875F;

    private WingsSkin() {}

    /** Spostamento (altezza, profondità) della schiena secondo la forma o le parti indossate dal giocatore. */
    private static float[] spostamento(Player player) {
        ClientShapes.Shape forma = ClientShapes.of(player.getUUID());
        if (forma != null) {
            LivingEntity standIn = ShapeSkin.standIn(player, forma);
            float[] busto = standIn == null ? null : MobVoxel.busto(standIn);
            if (busto != null) {
                return new float[] {
                    busto[0] * forma.scale() - COLLO,
                    busto[1] * forma.scale() - SCHIENA};
            }
            return new float[] {player.getBbHeight() * 0.8F - COLLO, -player.getBbWidth() * 0.5F - SCHIENA};
        }
        ClientShapeParts.Worn worn = ClientShapeParts.of(player.getUUID());
        Float schiena = MobVoxel.SCHIENA.get(player.getUUID());
        if (worn != null && schiena != null && worn.parts().contains(VoxelBodyPart.BODY)) {
            // Math.min keeps the depth shift at or below zero, so worn body parts can only move
            // the wings further in DIETRO's negative direction.
            return new float[] {0.0F, Math.min(0.0F, schiena - SCHIENA)};
        }
        return new float[] {0.0F, 0.0F};
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        // When FlightPose.rifatto reports true for this event, nothing is drawn and no state is
        // advanced.
        if (FlightPose.rifatto(event)) return;

        Player player = event.getEntity();
        boolean fuori = ClientWings.out(player.getUUID());
        // Once a player has a Stato, rendering goes on after the wings are put away, so the shrink
        // animation can play.
        if (!fuori && !STATI.containsKey(player.getUUID())) return;

        WingsGeometry geo = WingsGeometry.get();
        if (geo == null) return;

        float partialTick = event.getPartialTick();
        Stato stato = avanza(player);

        // Each flip restarts the clock. A shrink therefore always starts from 1.0: 0.3 s after
        // flipping to hidden, progress is 1 - 0.3/0.6 = 0.5.
        if (stato.fuori != fuori) { stato.fuori = fuori; stato.cambio = Util.getNanos(); }
        float secondi = (Util.getNanos() - stato.cambio) / 1e9F;
        float progresso = fuori ? Math.min(1.0F, secondi / NASCITA)
                                : 1.0F - Math.min(1.0F, secondi / SCIOGLIMENTO);
        if (progresso <= 0.0F) return;

        PoseStack poseStack = event.getPoseStack();
        // Must pair with popPose below so the rotation, translation and scale do not leak into the
        // rest of the player render.
        poseStack.pushPose();

        // The body yaw is interpolated with the partial tick so the wings turn smoothly with the
        // body between ticks.
        float bodyYaw = Mth.rotLerp(partialTick, player.yBodyRotO, player.yBodyRot);
        poseStack.mulPose(Axis.YP.rotationDegrees(-bodyYaw));

        float[] sposta = spostamento(player);
        // When crouching, the anchor drops 0.14, moves 0.12 further in depth, and tilts forward 20
        // degrees.
        if (player.isCrouching()) {
            poseStack.translate(0.0F, ALTEZZA + sposta[0] - 0.14F, DIETRO + sposta[1] - 0.12F);
            poseStack.mulPose(Axis.XP.rotationDegrees(20.0F));
        } else {
            poseStack.translate(0.0F, ALTEZZA + sposta[0], DIETRO + sposta[1]);
        }
        poseStack.scale(SCALE, SCALE, SCALE);

        WingsVoxel.disegna(poseStack, event.getMultiBufferSource(), event.getPackedLight(),
                geo, pose(geo, stato), progresso, player.getUUID());
        poseStack.popPose();
    }

    /** Avanza i tempi di idle (respiro di velocità variabile) e di volo (battito) e il peso del volo. */
    private static Stato avanza(Player player) {
        Stato s = STATI.computeIfAbsent(player.getUUID(), id -> new Stato());
        long ora = Util.getNanos();
        // The step is clamped to 0.1 s so a stall does not jump the animation, and it is 0 on the
        // first call.
        float dt = s.ultimo == 0L ? 0.0F : Mth.clamp((ora - s.ultimo) / 1e9F, 0.0F, 0.1F);
        s.ultimo = ora;

        if (ora >= s.prossimoCambio) {
            s.velocitaVoluta = IDLE_VELOCITA_MIN + CASO.nextFloat() * (1.0F - IDLE_VELOCITA_MIN);
            float fra = IDLE_CAMBIO_MIN + CASO.nextFloat() * (IDLE_CAMBIO_MAX - IDLE_CAMBIO_MIN);
            s.prossimoCambio = ora + (long) (fra * 1e9F);
        }
        // Exponential easing: with dt 0.05 s and a 1 s constant, the speed covers about 4.9% of
        // the gap.
        s.velocita += (s.velocitaVoluta - s.velocita) * (1.0F - (float) Math.exp(-dt / IDLE_ADATTAMENTO));
        s.tempoIdle += dt * s.velocita;
        // Flight time advances at the beat multiplier, so 1.5 plays the flight animation one and a
        // half times faster.
        s.tempoVolo += dt * battito;

        float bersaglio = ClientWings.inVolo(player.getUUID()) ? 1.0F : 0.0F;
        // With a 0.25 s constant, about 63% of the change toward flight happens after 0.25 s.
        s.volo += (bersaglio - s.volo) * (1.0F - (float) Math.exp(-dt / DISSOLVENZA));
        return s;
    }

    /** Componi le pose delle due animazioni pesate con il grado di volo. Rotazioni in gradi sommate all'Euler di riposo; posizioni divise per 24. */
    private static Map<String, Matrix4f> pose(WingsGeometry geo, Stato s) {
        WingsAnimations.Anim idle = WingsAnimations.get("idle");
        WingsAnimations.Anim volo = WingsAnimations.get("flight");
        float tIdle = istante(idle, s.tempoIdle);
        float tVolo = istante(volo, s.tempoVolo);

        Map<String, Matrix4f> fuori = new HashMap<>();
        for (WingsGeometry.Bone bone : geo.bones()) {
            // A parent not yet built, or absent, falls back to identity, so file order decides the
            // hierarchy.
            Matrix4f padre = bone.parent().isEmpty() ? new Matrix4f() : fuori.get(bone.parent());
            if (padre == null) padre = new Matrix4f();

            Vector3f gradi = new Vector3f(bone.restEuler());
            Vector3f spostamento = new Vector3f();
            // The idle and flight weights always add up to 1, so at volo 0.3 idle counts 70% and
            // flight 30%.
            aggiungi(gradi, spostamento, idle, bone.name(), tIdle, 1.0F - s.volo);
            aggiungi(gradi, spostamento, volo, bone.name(), tVolo, s.volo);

            // The Z, Y, X order matches getEulerAnglesZYX, which WingsGeometry uses to derive rest
            // angles.
            Quaternionf rotazione = new Quaternionf().rotationZYX(
                    (float) Math.toRadians(gradi.z), (float) Math.toRadians(gradi.y), (float) Math.toRadians(gradi.x));
            // Le posizioni delle animazioni sono delta, non pose assolute: si sommano all'offset di riposo del bone.
            Vector3f scarto = new Vector3f(bone.offset()).add(spostamento.mul(1.0F / 24.0F));

            // The bone matrix is the parent matrix times its own translation, then its rotation.
            fuori.put(bone.name(), new Matrix4f(padre).translate(scarto).rotate(rotazione));
        }
        return fuori;
    }

    private static float istante(WingsAnimations.Anim anim, float tempo) {
        if (anim == null || anim.length() <= 0) return 0.0F;
        // A looping clip wraps (length 0.8, time 2.0 gives 0.4). A non-looping clip holds its last
        // frame. A missing or empty clip samples at 0.
        return anim.loop() ? tempo % anim.length() : Math.min(tempo, anim.length());
    }

    private static void aggiungi(Vector3f gradi, Vector3f spostamento, WingsAnimations.Anim anim,
                                  String osso, float t, float peso) {
        // Weights under 0.001 skip sampling entirely, so a fully idle or fully flying pose reads
        // only one clip.
        if (anim == null || peso <= 0.001F) return;
        float[] r = WingsAnimations.campiona(anim, osso, "rotation", t);
        if (r != null) gradi.add(r[0] * peso, r[1] * peso, r[2] * peso);
        float[] p = WingsAnimations.campiona(anim, osso, "position", t);
        if (p != null) spostamento.add(p[0] * peso, p[1] * peso, p[2] * peso);
    }

    static void forget() {
        STATI.clear();
        WingsAnimations.forget();
    }

    /**
     * Emette un cubo trasformato da poseStack × osso. La normale è una sola per faccia, calcolata dai primi tre vertici e ruotata dall'osso.
     */
    static void disegna(PoseStack poseStack, VertexConsumer consumer, int light, Matrix4f osso, float[] verts) {
        // Vertices go through the current pose stack and then the bone's matrix.
        Matrix4f matrix = new Matrix4f(poseStack.last().pose()).mul(osso);
        Matrix3f normale = poseStack.last().normal();
        Vector4f punto = new Vector4f();
        Vector3f a = new Vector3f(), b = new Vector3f(), n = new Vector3f();
        // 6 facce × 4 vertici × (x,y,z,u,v).
        for (int faccia = 0; faccia < 6; faccia++) {
            int base = faccia * 4 * 5;
            // Stops at the first face with fewer than 20 floats left, dropping it and every later
            // face.
            if (base + 4 * 5 - 1 >= verts.length) return;
            // Stored vertices are emitted in the order 0, 1, 3, 2.
            int[] giro = {0, 1, 3, 2};
            // The face normal is the cross product of the edges from vertex 0 to vertex 1 and from
            // vertex 0 to vertex 2.
            a.set(verts[base + 5] - verts[base], verts[base + 6] - verts[base + 1], verts[base + 7] - verts[base + 2]);
            b.set(verts[base + 10] - verts[base], verts[base + 11] - verts[base + 1], verts[base + 12] - verts[base + 2]);
            a.cross(b, n);
            // A degenerate face gets an up normal. transformDirection applies the bone's rotation
            // but not its translation. The pose stack's normal matrix is passed separately to
            // Normals.set.
            if (n.lengthSquared() > 1.0e-9F) { n.normalize(); osso.transformDirection(n); } else n.set(0, 1, 0);
            for (int k : giro) {
                int v = base + k * 5;
                punto.set(verts[v], verts[v + 1], verts[v + 2], 1.0F);
                matrix.transform(punto);
                consumer.addVertex(punto.x(), punto.y(), punto.z())
                        .setColor(255, 255, 255, 255)
                        .setUv(verts[v + 3], verts[v + 4])
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(light);
                Normals.set(consumer, normale, n.x, n.y, n.z);
            }
        }
    }
}
