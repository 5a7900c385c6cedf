/*
 * Loads a dragon model and its keyframed animations once from two json resources, then draws each
 * DragoEntity every frame. The animation is picked from the entity's action, the rider's flight,
 * and walking state, cross-faded from the previous one, and sampled per bone for rotations and
 * positions. A voxel path draws the same model assembling or dissolving bone by bone, ordered by
 * depth in the hierarchy. Server actions fill SOFFI, which a level-render hook turns into
 * camera-facing flame quads from the player's mouth. Positions passed to fusi fill FUSI, which the
 * same hook draws as fading glow cubes. All state is static, and a failed load turns every draw
 * into a no-op.
 */
package com.alvevo.lust.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.alvevo.authcore.client.fx.CoreFx;
import com.alvevo.lust.Drago;
import com.alvevo.lust.LustMod;
import com.alvevo.lust.entity.DragoEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Il drago lato client: modello e animazioni letti dai file json, render dell'entita,
 * comparsa a voxel, il soffio e i blocchi che si fondono.
 */
@EventBusSubscriber(modid = "reauthlust", value = Dist.CLIENT)
public final class ClientDrago {
    private static final ResourceLocation GEOMETRIA = ResourceLocation.fromNamespaceAndPath("reauthlust", "drago/drago.json");
    private static final ResourceLocation ANIMAZIONI = ResourceLocation.fromNamespaceAndPath("reauthlust", "drago/animazioni.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("reauthlust", "textures/entity/drago.png");
    private static final ResourceLocation BIANCO = ZampeModello.BIANCO;

    /**
     * Stays null until carica succeeds, and both render and voxel return early while it is null.
     */
    private static ModelloBB.Gruppo radice;
    /**
     * Each bone maps to rows of three values, one row per tick, so campiona can use the time
     * directly as a row index.
     */
    private record Anim(int ticks, boolean loop, Map<String, float[][]> ossa, Map<String, float[][]> posizioni) {}
    private static Map<String, Anim> animazioni = Map.of();
    /**
     * Defaults that carica overwrites with the two numbers in the geometry's "texture" array.
     */
    private static float texW = 512;
    private static float texH = 512;
    /**
     * Set once a load throws, so carica never tries again for the rest of the session.
     */
    private static boolean fallito;

    /** I soffi in corso, per id del giocatore: tick di inizio e stadio. */
    private static final Map<Integer, long[]> SOFFI = new HashMap<>();
    private ClientDrago() {}

    /** Azioni dal server: il tipo 10 e il soffio, che parte, cambia stadio o si spegne. */
    static void azione(int chi, byte tipo, int durata, int dato) {
        Minecraft mc = Minecraft.getInstance();
        // Only action type 10 is handled here, and nothing is recorded while no level is loaded.
        if (tipo != 10 || mc.level == null) return;
        // A zero or negative duration stops the breath for that entity id.
        if (durata <= 0) {
            SOFFI.remove(chi);
            return;
        }
        // The first message stores the start game time and stage, and later ones only change the
        // stage, so the start time that drives the flame's ignition in lingue is kept.
        long[] s = SOFFI.get(chi);
        if (s == null) {
            SOFFI.put(chi, new long[]{mc.level.getGameTime(), dato});
        } else {
            // Sale di stadio: chi soffia sente una scossa.
            if (dato > s[1] && mc.player != null && mc.player.getId() == chi) CoreFx.shake(0.12f + 0.06f * dato);
            // The stage is stored even when it goes down, in which case there is no shake.
            s[1] = dato;
        }
    }

    // ===================================================================================
    // Il render dell'entita
    // ===================================================================================

    public static final class Renderer extends EntityRenderer<DragoEntity> {
        public Renderer(EntityRendererProvider.Context ctx) {
            super(ctx);
            // A wide shadow to match the scaled-up model.
            this.shadowRadius = 2.5F;
        }

        @Override
        public ResourceLocation getTextureLocation(DragoEntity drago) { return TEXTURE; }

        @Override
        public void render(DragoEntity drago, float yaw, float partial, PoseStack pose,
                           MultiBufferSource buffers, int luce) {
            // Loads lazily on the first frame; if the load failed, radice stays null and nothing
            // is drawn.
            carica();
            if (radice == null) return;
            // Replaces the light given by the engine with light sampled along the body at normal
            // scale.
            luce = luceDrago(drago, luce, 1f);
            float tick = drago.tickCount + partial;
            // Must run before the choice below, because "walk" depends on drago.cammina, which
            // segui updates.
            segui(drago);

            // Quale animazione deve fare: prima le azioni, poi il volo, il passo o il riposo.
            boolean azioneIn = drago.azione != 0;
            String prossima;
            // Actions take priority over movement, for example azione 11 with dato 0 picks
            // "claw_dx", and any other dato picks "claw_sx".
            if (azioneIn && drago.azione == 10) prossima = "breath";
            else if (azioneIn && drago.azione == 11) prossima = drago.dato == 0 ? "claw_dx" : "claw_sx";
            else if (azioneIn && drago.azione == 12) prossima = "tail";
            else if (drago.lei != null && ClientWings.inVolo(drago.lei.getUUID())) prossima = "fly";
            else if (drago.cammina) prossima = "walk";
            else prossima = "idle";

            // A switch is recorded only when the name changes, and cambio marks the tick the
            // cross-fade starts from.
            if (!prossima.equals(drago.animOra)) {
                drago.animPrima = drago.animOra;
                drago.animOra = prossima;
                drago.cambio = tick;
            }
            // w is the weight of the new animation. For example, switching to "walk" (5-tick fade)
            // gives w = 0.5 after 2.5 ticks, and w is 1 straight away when there was no previous
            // animation.
            float w = drago.animPrima == null ? 1f
                    : Mth.clamp((tick - drago.cambio) / dissolvenza(prossima), 0f, 1f);
            Anim a = animazioni.get(prossima);
            // The previous animation is only sampled while the fade is still running.
            Anim b = w < 1f ? animazioni.get(drago.animPrima) : null;
            float tempo = tempo(drago, prossima, tick, partial);
            float tempoB = b == null ? 0f : tempo(drago, drago.animPrima, tick, partial);

            pose.pushPose();
            // Durante il soffio segue la testa di lei, altrimenti il corpo.
            float voluta = azioneIn && drago.azione == 10 && drago.lei != null
                    ? Mth.rotLerp(partial, drago.lei.yHeadRotO, drago.lei.yHeadRot)
                    : Mth.rotLerp(partial, drago.yBodyRotO, drago.yBodyRot);
            // Smooths the target heading so sudden turns of the body or head are eased.
            float yaw0 = vista(drago, voluta, tick);
            // 180 minus the heading turns the model, which is authored facing the other way, to
            // the entity's facing.
            pose.mulPose(Axis.YP.rotationDegrees(180f - yaw0));
            float s = 2.2f;
            // Model pixels become blocks at 2.2 scale (16 pixels equal 2.2 blocks), and the
            // negative X mirrors the model's handedness.
            pose.scale(-s / 16f, s / 16f, s / 16f);

            // Uses 0 as the hurt-flash argument, so the overlay comes only from the entity's own
            // state.
            int overlay = LivingEntityRenderer.getOverlayCoords(drago, 0f);
            // Eyelid bones ignore the animation and use the blink, while the position channel is
            // passed as null when neither animation exists.
            ModelloBB.disegna(pose,
                    buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)), luce, overlay, radice,
                    osso -> osso.startsWith("palpebra")
                            ? sbatte(drago, osso, tick)
                            : mescola(a == null ? null : campiona(a, a.ossa(), osso, tempo),
                            b == null ? null : campiona(b, b.ossa(), osso, tempoB), w),
                    a == null && b == null ? null : osso -> mescola(
                            a == null ? null : campiona(a, a.posizioni(), osso, tempo),
                            b == null ? null : campiona(b, b.posizioni(), osso, tempoB), w),
                    null, texW, texH);
            pose.popPose();
            // The base renderer then runs its usual pass with the adjusted light.
            super.render(drago, yaw, partial, pose, buffers, luce);
        }

        @Override
        public boolean shouldRender(DragoEntity drago, Frustum frustum, double x, double y, double z) {
            // The culling box is grown by 18 blocks, because the drawn model reaches far beyond
            // the entity's own box.
            return frustum.isVisible(drago.getBoundingBoxForCulling().inflate(18));
        }
    }

    /**
     * A quale profondita sta ogni osso nella gerarchia, e la profondita piu alta che c'e.
     * Servono alla comparsa a tappe, osso per osso.
     */
     private static Map<String, Integer> profondita;

    /**
     * The deepest level reached by misura, with the root at 0.
     */
    private static int profonditaMax;

    /**
     * Depth-first walk. If two bones share a name, the later one overwrites the depth of the
     * earlier one.
     */
    private static void misura(ModelloBB.Gruppo g, int d) {
        profondita.put(g.nome(), d);
        profonditaMax = Math.max(profonditaMax, d);
        for (ModelloBB.Gruppo f : g.figli()) misura(f, d + 1);
    }

    /** Lato di un voxel, in pixel del modello. */

      private static final float VOXEL_PX = 4f;
      private static final float FALCATA_PX = 24f;

    /**
     * Luce presa da piu punti lungo il corpo, in basso e in alto: vince la piu forte
     * tra i punti che non stanno dentro un blocco pieno.
     */
    static int luceDrago(DragoEntity drago, int luce, float scala) {
        // Light is sampled around the rider when there is one, since the dragon is drawn at the
        // rider's position.
        net.minecraft.world.entity.Entity e = drago.lei != null ? drago.lei : drago;
        net.minecraft.world.level.Level lv = e.level();
        if (lv == null) return luce;
        // Spacing between samples. At scale 1 it is 2.2 * 0.6 = 1.32 blocks, so the nine samples
        // span about ±5.3 blocks along the body.
        double r = 2.2f * Math.max(0.05f, scala) * 0.6;
        double yaw = Math.toRadians(drago.yBodyRot);
        // Unit forward vector on the ground plane from the body yaw.
        double dx = -Math.sin(yaw), dz = Math.cos(yaw);
        // Starts from the incoming light, so the result is never darker than what the engine gave.
        int blocco = net.minecraft.client.renderer.LightTexture.block(luce);
        int cielo = net.minecraft.client.renderer.LightTexture.sky(luce);
        net.minecraft.core.BlockPos.MutableBlockPos p = new net.minecraft.core.BlockPos.MutableBlockPos();
        // Nine positions along the body, each sampled low and high.
        for (int i = -4; i <= 4; i++) for (int dy = 0; dy <= 1; dy++) {
            // The high sample sits 2.2 * 2.5 = 5.5 blocks up at scale 1, and scale is never taken
            // below 0.05.
            p.set(e.getX() + dx * r * i, e.getY() + (dy == 0 ? 0.5 : 2.2f * 2.5 * Math.max(0.05f, scala)), e.getZ() + dz * r * i);
            if (lv.getBlockState(p).isSolidRender(lv, p)) continue; // dentro un muro non illumina
            blocco = Math.max(blocco, lv.getBrightness(net.minecraft.world.level.LightLayer.BLOCK, p));
            cielo = Math.max(cielo, lv.getBrightness(net.minecraft.world.level.LightLayer.SKY, p));
        }
        return net.minecraft.client.renderer.LightTexture.pack(blocco, cielo);
    }

    /**
     * Il drago a blocchi che compaiono o spariscono osso per osso: crescendo dalla radice
     * verso le estremita, sparendo al contrario. Finito tutto, il drago e intero.
     */
    public static boolean voxel(DragoEntity drago, PoseStack pose, MultiBufferSource buffers, int luce, float partial,
                                float scala, float q, boolean cresce) {
        carica();
        if (radice == null) return false;
        luce = luceDrago(drago, luce, scala);
        // The depth table is built once, on the first voxel call after the model loads.
        if (profondita == null) {
            profondita = new HashMap<>();
            profonditaMax = 0;
            misura(radice, 0);
        }
        // Two extra steps let the deepest bone finish its two-step fade before q reaches 1.
        float passi = profonditaMax + 2f;
        // Bone visibility from progress q. With profonditaMax 4 (passi 6) while growing, q = 0.5
        // gives a depth-2 bone v = (3 - 2) * 0.5 = 0.5. Shrinking reverses the order, so the
        // extremities go first and the root last.
        ModelloBB.Comparsa comparsa = osso -> {
            int d = profondita.getOrDefault(osso, 0);
            float v = cresce ? q * passi - d : q * passi - (profonditaMax - d);
            v = Mth.clamp(v * 0.5f, 0f, 1f);
            return cresce ? v : 1f - v;
        };
        // The voxel form holds the idle pose frozen at time 0.
        Anim a = animazioni.get("idle");
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(180f - Mth.rotLerp(partial, drago.yBodyRotO, drago.yBodyRot)));
        float s = 2.2f * Math.max(0.05f, scala);
        pose.scale(-s / 16f, s / 16f, s / 16f);
        int overlay = LivingEntityRenderer.getOverlayCoords(drago, 0f);
        ModelloBB.Animazione riposo = osso -> a == null ? null : campiona(a, a.ossa(), osso, 0f);
        // latoVoxel is a static switch on ModelloBB, set only for these draws and put back to 1
        // below so later normal draws are not cut into voxels.
        ModelloBB.latoVoxel = VOXEL_PX; ModelloBB.disegna(pose,
                buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)), luce, overlay, radice, riposo, null, comparsa, null, 0, texW, texH);
        // When ModelloBB.aMeta reports it for this comparsa, a second pass with argument 1 draws
        // over the BIANCO texture.
        if (ModelloBB.aMeta(radice, comparsa)) {
            ModelloBB.disegna(pose,
                    buffers.getBuffer(RenderType.entityCutoutNoCull(BIANCO)), luce, overlay, radice, riposo, null, comparsa, null, 1, texW, texH);
        }
        // Must run before any other ModelloBB.disegna call in the frame.
        ModelloBB.latoVoxel = 1f;
        pose.popPose();
        return true;
    }

    /** Battito delle palpebre, con un ritmo proprio per ogni drago. */
    private static float[] sbatte(DragoEntity drago, String osso, float tick) {
        // Each dragon blinks every 90 to 149 ticks, derived from its entity id.
        int periodo = 90 + Math.floorMod(drago.getId() * 37, 60);
        // The id also shifts the phase, so dragons created together do not blink in step.
        float fase = (tick + Math.floorMod(drago.getId() * 13, periodo)) % periodo;
        // Closes over 3 ticks and reopens over 3. For example, a phase of 1.5 and a phase of 4.5
        // both give half closed.
        float chiusa = fase < 3 ? fase / 3f : fase < 6 ? (6f - fase) / 3f : 0f;
        // Only the second rotation component moves, with opposite sign on the right eyelid so both
        // lids close toward the eye.
        return new float[]{0f, (osso.endsWith("_dx") ? -90f : 90f) * chiusa, 0f};
    }

    /**
     * Il verso del drago segue quello voluto con un ritardo morbido. Dopo una pausa
     * lunga, o se il tempo torna indietro, si allinea di colpo.
     */
    private static float vista(DragoEntity drago, float voluta, float tick) {
        // NaN marks a first use. A backward time or a gap over 20 ticks also snaps straight to the
        // target.
        if (Float.isNaN(drago.vista) || tick < drago.vistaT || tick - drago.vistaT > 20) {
            drago.vista = voluta;
        } else {
            // The exponential makes the easing independent of frame rate: one tick of gap gives k
            // ≈ 0.45.
            float k = 1f - (float) Math.exp(-(tick - drago.vistaT) * 0.6f);
            // The inner wrap takes the short way round. For example, from 170 toward -170 the
            // difference is +20, not -340.
            drago.vista = Mth.wrapDegrees(drago.vista + Mth.wrapDegrees(voluta - drago.vista) * k);
        }
        drago.vistaT = tick;
        return drago.vista;
    }

    /**
     * Misura quanta strada ha fatto lei e se sta camminando, una volta per tick anche se ci sono
     * piu fotogrammi, e fa avanzare il tempo del volo.
     */
    private static void segui(DragoEntity drago) {
        // Does nothing without a rider, and runs only once per tick however many frames are drawn.
        if (drago.lei == null || drago.tickCount == drago.seguiTick) return;
        // After more than 5 missed ticks, the stored old position is no longer trusted.
        boolean primo = drago.seguiTick == Integer.MIN_VALUE || drago.tickCount - drago.seguiTick > 5;
        drago.seguiTick = drago.tickCount;
        net.minecraft.world.entity.player.Player lei = drago.lei;
        double dx = lei.getX() - lei.xo, dz = lei.getZ() - lei.zo, dy = lei.getY() - lei.yo;
        double v = primo ? 0 : Math.sqrt(dx * dx + dz * dz); // al primo giro lo spostamento non conta
        drago.passoPrima = drago.passo;
        // passo is total horizontal distance, and it drives the walk animation's time.
        drago.passo += v;
        // Hysteresis: walking starts above 0.03 blocks per tick and stops only below 0.012, so the
        // animation does not flicker near the threshold.
        drago.cammina = drago.cammina ? v > 0.012 : v > 0.03;
        // Il volo scorre piu in fretta salendo e piu piano scendendo.
        drago.voloPrima = drago.volo;
        // For example, climbing 0.2 blocks in a tick advances flight time by 1.6, and the step
        // stays within 0.5 to 2.2.
        drago.volo += Mth.clamp(1f + (float) dy * 3f, 0.5f, 2.2f);
    }

    /** Per quanti tick si passa da un'animazione all'altra. Gli attacchi passano prima. */
     private static float dissolvenza(String nome) {
        // Attacks fade in over 2 ticks, and everything else over 5.
        return nome.startsWith("claw") || nome.equals("tail") ? 2f : 5f;
    }

    /**
     * A che punto e l'animazione, in tick. Zampate e coda contano dal momento in cui il gioco
     * le ha attivate, il passo dalla strada fatta, il volo dal suo tempo proprio.
     */
     private static float tempo(DragoEntity drago, String nome, float tick, float q) {
        return switch (nome) {
            // Counts from the tick stored in azioneDa, plus the frame fraction.
            case "claw_dx", "claw_sx", "tail" -> drago.azioneDa + q;
            case "fly" -> Mth.lerp(q, drago.voloPrima, drago.volo);
            case "walk" -> {
                // La falcata si accorcia o si allunga con la scala della forma.
                ClientShapes.Shape forma = drago.lei == null ? null : ClientShapes.of(drago.lei.getUUID());
                // A missing or non-positive shape scale is treated as 1.
                float scala = forma == null || forma.scale() <= 0f ? 1f : forma.scale();
                Anim w = animazioni.get("walk");
                double strada = Mth.lerp(q, drago.passoPrima, drago.passo);
                // One walk cycle covers 2.2 * 1.5 * scale blocks. At scale 1, 1.65 blocks walked
                // with a 40-tick animation gives time 20, which is half a cycle.
                yield (float) (strada / (2.2f * 1.5 * scala)) * (w == null ? 40 : w.ticks());
            }
            default -> tick;
        };
    }

    /**
     * w is the weight of a. A missing side is treated as zero rotation or offset, so a bone
     * present in only one animation fades in or out.
     */
    private static float[] mescola(float[] a, float[] b, float w) {
        // With no b, a is scaled by w while the fade runs, and returned unchanged once w reaches
        // 1.
        if (b == null || w >= 1f) return a != null && !(w >= 1f) ? new float[]{a[0] * w, a[1] * w, a[2] * w} : a;
        // Only the old animation has this bone, so it fades out by 1 - w.
        if (a == null) return new float[]{b[0] * (1f - w), b[1] * (1f - w), b[2] * (1f - w)};
        return new float[]{Mth.lerp(w, b[0], a[0]), Mth.lerp(w, b[1], a[1]), Mth.lerp(w, b[2], a[2])};
    }

    /**
     * Linear interpolation between the two rows around the time. For example, 10.25 mixes rows 10
     * and 11 at 0.25.
     */
    private static float[] campiona(Anim a, Map<String, float[][]> canale, String osso, float tempo) {
        float[][] righe = canale.get(osso);
        if (righe == null || righe.length == 0) return null;
        // Negative times are clamped to the first row.
        tempo = Math.max(0f, tempo);
        // Looping animations wrap at their tick count, and others hold their last row.
        float t = a.loop() ? tempo % a.ticks() : Math.min(tempo, righe.length - 1);
        int i = Math.min((int) t, righe.length - 1);
        // When looping, the next row after the last tick wraps back to row 0.
        int j = a.loop() ? (i + 1) % Math.max(1, a.ticks()) : Math.min(i + 1, righe.length - 1);
        float f = t - (int) t;
        return new float[]{
                Mth.lerp(f, righe[i][0], righe[j][0]),
                Mth.lerp(f, righe[i][1], righe[j][1]),
                Mth.lerp(f, righe[i][2], righe[j][2])};
    }

    // ===================================================================================
    // Caricamento
    // ===================================================================================

    private static void carica() {
        // Loads at most once: either radice is set or fallito is.
        if (radice != null || fallito) return;
        try {
            JsonObject geo = ModelloBB.leggi(GEOMETRIA).getAsJsonObject();
            JsonArray tex = geo.getAsJsonArray("texture");
            texW = tex.get(0).getAsFloat();
            texH = tex.get(1).getAsFloat();

            Map<String, Anim> tutte = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : ModelloBB.leggi(ANIMAZIONI).getAsJsonObject().entrySet()) {
                JsonObject c = e.getValue().getAsJsonObject();
                // Queste girano sempre in ciclo, qualunque cosa dica il file.
                boolean ciclo = c.get("loop").getAsBoolean()
                        || Set.of("idle", "walk", "fly", "breath").contains(e.getKey());
                tutte.put(e.getKey(), new Anim(c.get("ticks").getAsInt(), ciclo,
                        canale(c.getAsJsonObject("ossa")), canale(c.getAsJsonObject("posizioni"))));
            }
            // Animations are stored before the root, so a non-null radice means they are already
            // in place.
            animazioni = tutte;
            // Built last, so if any earlier step throws, radice stays null and nothing is drawn.
            radice = ModelloBB.gruppo(geo.getAsJsonObject("radice"));
        } catch (Exception rotto) {
            fallito = true;
            LustMod.LOGGER.error("Il drago non si carica", rotto);
        }
    }

    /**
     * Turns each bone's json array of rows into float rows through ModelloBB.vettore.
     */
    private static Map<String, float[][]> canale(JsonObject o) {
        Map<String, float[][]> m = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonArray righe = e.getValue().getAsJsonArray();
            float[][] r = new float[righe.size()][];
            for (int i = 0; i < r.length; i++) r[i] = ModelloBB.vettore(righe.get(i).getAsJsonArray());
            m.put(e.getKey(), r);
        }
        return m;
    }

    // ===================================================================================
    // Il soffio
    // ===================================================================================

    // Colori della fiamma, dalla bocca alla punta.
    private static final int[][] RAMPA = {
            {10, 4, 16}, {27, 10, 42}, {58, 15, 92}, {142, 36, 200}, {27, 10, 42}};
    /**
     * Used for both the flame's halo pass and the late stage of the glowing blocks.
     */
    private static final int[] BORDO = {142, 36, 200};
    private static final int[] SCINTILLA = {199, 125, 255};
    private static final float SCORRE = 12f;

    /** I blocchi fusi dal soffio: ognuno si illumina per un attimo e poi si spegne. */
     public static void fusi(java.util.List<net.minecraft.core.BlockPos> blocchi) {
        // Keyed by position, so melting the same block again restarts its glow.
        long ora = net.minecraft.Util.getMillis();
        for (var b : blocchi) FUSI.put(b, ora);
    }
    private static final Map<net.minecraft.core.BlockPos, Long> FUSI = new HashMap<>();
    /**
     * Glow lifetime in milliseconds.
     */
    private static final long SPEGNE = 1400;

    /**
     * Clears only the breaths, while glowing blocks still run out their own time.
     */
    public static void dimentica() {
        SOFFI.clear();
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        // Drawn after particles, and only when there is something to draw.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || (SOFFI.isEmpty() && FUSI.isEmpty())) return;
        Minecraft mc = Minecraft.getInstance();
        // With no level loaded, both maps are emptied.
        if (mc.level == null) { SOFFI.clear(); FUSI.clear(); return; }
        if (!FUSI.isEmpty()) incandescenti(event, mc);
        if (SOFFI.isEmpty()) return;
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Camera cam = event.getCamera();
        Vec3 occhio = cam.getPosition();
        Quaternionf verso = cam.rotation();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        // Each pass uses its own render type and is flushed with endBatch before the next one
        // starts.
        for (int passo = 0; passo < 2; passo++) {
            // Passo 0: nucleo traslucido. Passo 1: alone additivo.
            VertexConsumer vc = buffers.getBuffer(passo == 0 ? RenderType.entityTranslucent(BIANCO) : RenderType.lightning());
            for (Map.Entry<Integer, long[]> e : SOFFI.entrySet()) {
                // Skips ids that do not resolve to a player for whom Drago.e returns true.
                if (!(mc.level.getEntity(e.getKey()) instanceof net.minecraft.world.entity.player.Player lei)
                        || !Drago.e(lei)) continue;
                ClientShapes.Shape forma = ClientShapes.of(lei.getUUID());
                float scala = forma == null || forma.scale() <= 0f ? 1f : forma.scale();
                int stadio = (int) e.getValue()[1];
                // Time since the breath started, which drives ignition and the flow of the flame.
                float tempo = (mc.level.getGameTime() - e.getValue()[0]) + partial;
                Vec3 bocca = Drago.bocca(lei.getPosition(partial), Mth.rotLerp(partial, lei.yHeadRotO, lei.yHeadRot), scala);
                Vec3 dir = lei.getViewVector(partial);
                // Positions are made relative to the camera because the pose matrix is in camera
                // space.
                lingue(pose, vc, passo, bocca.subtract(occhio), dir, verso, tempo, stadio, scala);
            }
            buffers.endBatch(passo == 0 ? RenderType.entityTranslucent(BIANCO) : RenderType.lightning());
        }
    }

    /**
     * Un cubo luminoso appena piu grande di ogni blocco fuso: prima chiaro, poi si scurisce
     * e svanisce in SPEGNE millisecondi.
     */
    private static void incandescenti(RenderLevelStageEvent event, Minecraft mc) {
        long ora = net.minecraft.Util.getMillis();
        // Entries older than SPEGNE are dropped first.
        FUSI.values().removeIf(t -> ora - t > SPEGNE);
        if (FUSI.isEmpty()) return;
        Vec3 cam = event.getCamera().getPosition();
        Matrix4f m = event.getPoseStack().last().pose();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer vc = buffers.getBuffer(net.minecraft.client.renderer.RenderType.lightning());
        for (Map.Entry<net.minecraft.core.BlockPos, Long> e : FUSI.entrySet()) {
            // vita goes from 1 to 0 over SPEGNE. For example, at 700 ms vita is 0.5, giving BORDO
            // scaled by about 0.83 with alpha 95.
            float vita = 1f - (float) (ora - e.getValue()) / SPEGNE;
            // During the first 40% of its life the cube uses the bright spark color at full
            // strength.
            int[] c = vita > 0.6f ? SCINTILLA : BORDO;
            float k = vita > 0.6f ? 1f : vita / 0.6f;
            int a = (int) (190 * vita);
            // Each cube is grown by 0.02 on every side so its faces sit just outside the block's
            // own faces.
            float x0 = (float) (e.getKey().getX() - cam.x) - 0.02f, x1 = x0 + 1.04f;
            float y0 = (float) (e.getKey().getY() - cam.y) - 0.02f, y1 = y0 + 1.04f;
            float z0 = (float) (e.getKey().getZ() - cam.z) - 0.02f, z1 = z0 + 1.04f;
            float[][] f = {
                    {x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0}, {x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1},
                    {x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0}, {x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1},
                    {x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1}, {x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0}};
            // Six faces, each made of four vertices given as x, y, z triples.
            for (float[] q : f) for (int v = 0; v < 12; v += 3)
                vc.addVertex(m, q[v], q[v + 1], q[v + 2]).setColor((int) (c[0] * k), (int) (c[1] * k), (int) (c[2] * k), a);
        }
        buffers.endBatch(net.minecraft.client.renderer.RenderType.lightning());
    }

    /** Le lingue di fuoco: un cono di quad che scorrono dalla bocca lungo lo sguardo. */
    private static void lingue(PoseStack pose, VertexConsumer vc, int passo, Vec3 bocca, Vec3 dir,
                               Quaternionf verso, float tempo, int stadio, float scala) {
        // Lunghezza, apertura e numero crescono con lo stadio.
        float lungo = (10 + 5 * stadio) * scala;
        // Length, cone half-angle and quad count grow with stage. Stage 0 gives 10 blocks, 12° and
        // 40 quads at scale 1, and stage 2 gives 20 blocks, 18° and 90 quads.
        float apre = (float) Math.tan(Math.toRadians(12 + 3 * stadio));
        int quante = 40 + 25 * stadio;

        // Swaps the helper axis when looking almost straight up or down, so the cross product does
        // not collapse.
        Vec3 su = Math.abs(dir.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 a = dir.cross(su).normalize();
        // a and b are perpendicular to the view direction and to each other, and they span the
        // cone's cross-section.
        Vec3 b = dir.cross(a).normalize();
        // Rises from 0 to 1 over the first 6 ticks of the breath.
        float accensione = Math.min(1f, tempo / 6f);

        Matrix4f m = pose.last().pose();
        for (int k = 0; k < quante; k++) {
            // Fixed per-quad random values, the same every frame, so each quad keeps its own path.
            float h1 = hash(k, 1), h2 = hash(k, 2), h3 = hash(k, 3);
            float periodo = 12f;
            // Each quad runs from mouth to tip every 12 ticks, offset by h1 so the quads are
            // spread out.
            float p = (tempo / periodo + h1) % 1f;
            if (p > accensione) continue; // all'accensione la fiamma esce dalla bocca a poco a poco
            float ang = h2 * 6.2831855f + tempo * 0.15f * (h3 - 0.5f);
            // La radice quadrata sparge i quad in modo uniforme sulla sezione del cono.
            float r = (0.25f + p * lungo * apre) * Mth.sqrt(h3);
            // The sideways wobble grows with distance from the mouth.
            float onda = Mth.sin(tempo * 0.6f + k) * 0.15f * p * lungo * apre;
            Vec3 c = bocca.add(dir.scale(p * lungo))
                    .add(a.scale(Mth.cos(ang) * r + onda)).add(b.scale(Mth.sin(ang) * r));
            float lato = (0.6f + 2.4f * p) * scala * (0.7f + 0.6f * h2) * (0.8f + 0.1f * stadio);
            // Fades in over the first 8% of the path and out quadratically after 60%. For example,
            // at p = 0.8 vita is 0.75.
            float vita = p < 0.08f ? p / 0.08f : 1f - Mth.square(Math.max(0f, (p - 0.6f) / 0.4f));

            int[] col;
            float alpha;
            if (passo == 0) {
                col = rampa(p);
                alpha = 0.78f * vita;
                lato *= 1.15f;
            } else {
                // About 7% of quads, those with h3 above 0.93, become small bright sparks in the
                // halo pass.
                boolean scintilla = h3 > 0.93f;
                col = scintilla ? SCINTILLA : BORDO;
                alpha = (scintilla ? 0.9f : 0.35f + 0.08f * stadio) * vita * (1f - 0.6f * p);
                lato *= scintilla ? 0.3f : 0.8f;
            }
            // Alpha is capped at 1 before being turned into a byte.
            quad(m, vc, passo, c, verso, lato, ang, col, Math.min(1f, alpha));
        }
    }

    private static int[] rampa(float p) {
        // Clamping p to 0.999 keeps i + 1 inside the table. For example, p = 0.5 gives x = 2,
        // which is exactly RAMPA[2].
        float x = Mth.clamp(p, 0f, 0.999f) * (RAMPA.length - 1);
        int i = (int) x;
        float f = x - i;
        int[] c0 = RAMPA[i], c1 = RAMPA[i + 1];
        return new int[]{(int) Mth.lerp(f, c0[0], c1[0]), (int) Mth.lerp(f, c0[1], c1[1]),
                (int) Mth.lerp(f, c0[2], c1[2])};
    }

    /** Un quad rivolto alla camera. Passo 0 e' il nucleo traslucido, passo 1 l'alone additivo. */
    private static void quad(Matrix4f m, VertexConsumer vc, int passo, Vec3 c, Quaternionf verso, float lato,
                             float giro, int[] col, float alpha) {
        // Corners of a unit square, also used below to derive texture coordinates from 0 to 1.
        float[][] v = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
        float cs = Mth.cos(giro), sn = Mth.sin(giro);
        for (float[] q : v) {
            // The quad is spun in its own plane by giro, then turned by the camera rotation so it
            // always faces the viewer.
            Vector3f p = new Vector3f((q[0] * cs - q[1] * sn) * lato * 0.5f, (q[0] * sn + q[1] * cs) * lato * 0.5f, 0)
                    .rotate(verso).add((float) c.x, (float) c.y, (float) c.z);
            // The core pass writes full vertices with texture coordinates through FastTris, and
            // the halo pass writes only position and color.
            if (passo == 0) com.alvevo.authcore.client.FastTris.put(vc, m, com.alvevo.authcore.client.FastTris.RAW,
                    p.x, p.y, p.z, col[0], col[1], col[2], (int) (alpha * 255), (q[0] + 1) * 0.5f, (q[1] + 1) * 0.5f,
                    net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, 15728880, 0f, 1f, 0f);
            else vc.addVertex(m, p.x, p.y, p.z).setColor(col[0], col[1], col[2], (int) (alpha * 255));
        }
    }

    static float hash(int k, int seme) {
        // Deterministic for each pair of k and seme, and returns a value in [0, 1) from the low 16
        // bits.
        int h = k * 73856093 ^ seme * 19349663;
        h ^= h >>> 13;
        h *= 1540483477;
        h ^= h >>> 15;
        return (h & 0xFFFF) / 65536f;
    }
}
