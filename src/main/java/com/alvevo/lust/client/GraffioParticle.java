/*
 * Draws a glowing five-finger claw scratch as client-side particles, plus optional trails that
 * follow recorded finger paths. graffia is the entry point. It scales the size by the tuning value
 * and, for a non-negative chi with the trail option on, lets Scia.parti decide whether a trail
 * replaces the scratch. Otherwise it builds a unit frame from yaw, pitch and angle, then adds one
 * GraffioParticle and 18 Scintilla sparks. Scia keeps static per-chi point histories that segna
 * fills and that later Scia particles read. All three particle types draw through the shared
 * BAGLIORE render type.
 */
package com.alvevo.lust.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.alvevo.lust.LustTuning;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Il graffio: cinque dita a nastro, ognuna in tre strati (alone, corpo, nucleo),
 * con onda sin^0.75 e scintille attorno.
 */
public final class GraffioParticle extends Particle {

    // blending additivo, senza scrittura di profondità né culling
    static final ParticleRenderType BAGLIORE = new ParticleRenderType() {
        // The destination factor ONE makes overlapping layers and sparks add their light rather
        // than cover each other. With depth writes off, a glow quad drawn first cannot hide one
        // drawn after it. Every particle using this type must emit quads of four vertices with
        // position and colour only, and no texture.
        @Override
        public BufferBuilder begin(Tesselator tesselator, TextureManager textures) {
            RenderSystem.enableBlend();
            RenderSystem.blendFunc(
                    GlStateManager.SourceFactor.SRC_ALPHA,
                    GlStateManager.DestFactor.ONE);
            RenderSystem.depthMask(false);
            RenderSystem.disableCull();
            RenderSystem.setShader(GameRenderer::getPositionColorShader);
            return tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        }

        @Override
        public String toString() {
            return "reauthlust:bagliore";
        }
    };

    private static final int DITA = 5;
    private static final int PEZZI = 14;        // segmenti per dito
    private static final float TAGLIO = 3;      // ticks di taglio
    private static final float PIENA = 3;     // ticks a piena luce
    /**
     * Delay in ticks per step away from the middle finger. Finger d starts cutting at |d-2|*0.4
     * ticks, so the middle one leads and the two outer ones start 0.8 ticks later.
     */
    private static final float RITARDO_DITO = 0.4F;
    // {calibro, vita, rosso, verde, blu}
    private static final float[][] STRATI = {
            {3.4F, 0.22F, 1.0F, 0.30F, 0.62F},
            {1.35F, 0.75F, 1.0F, 0.47F, 0.75F},
            {0.50F, 0.95F, 1.0F, 0.93F, 0.97F},
    };

    /**
     * Unit vector along the fingers, used as the u axis in vertice.
     */
    private final Vector3f verso;
    /**
     * Unit vector across the fingers, used as the v axis; finger offsets and ribbon widths lie
     * along it.
     */
    private final Vector3f fra;
    /**
     * Finger length, base ribbon half-width and spacing between finger centres, all proportional
     * to scala.
     */
    private final float lungo;
    private final float largo;
    private final float passo;

    GraffioParticle(ClientLevel level, Vec3 dove, Vector3f verso, Vector3f fra, float scala) {
        super(level, dove.x, dove.y, dove.z);
        this.verso = verso;
        this.fra = fra;
        this.lungo = 1.45F * scala;
        this.largo = 0.070F * scala;
        this.passo = 0.17F * scala;
        // The fade in render divides by lifetime - TAGLIO - PIENA (here 14), so lifetime must stay
        // above 6.
        this.lifetime = 20;   // 1.0s
        this.gravity = 0;
        this.hasPhysics = false;
    }

    @Override
    public void tick() {
        // The particle never moves; syncing the previous position keeps the interpolation in
        // render fixed.
        xo = x;
        yo = y;
        zo = z;
        // age is compared before it is incremented, so the particle is removed on the tick where
        // age was already 20.
        if (age++ >= lifetime) remove();
    }

    @Override
    public AABB getRenderBoundingBox(float partialTicks) {
        return AABB.INFINITE;  // mai scartata dal frustum
    }

    @Override
    public boolean shouldCull() {
        return false;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return BAGLIORE;
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTick) {
        float eta = age + partialTick;
        float vivo = eta < TAGLIO + PIENA ? 1F
                : Mth.clamp(1F - (eta - TAGLIO - PIENA) / (lifetime - TAGLIO - PIENA), 0F, 1F);
        vivo *= vivo;                                    // svanisce dolce
        float allarga = 1F + (1F - vivo) * 0.60F;        // si apre mentre muore

        Vec3 cam = camera.getPosition();
        // Vertices are submitted relative to the camera, so the centre is interpolated and then
        // offset by the camera position.
        float cx = (float) (Mth.lerp(partialTick, xo, x) - cam.x);
        float cy = (float) (Mth.lerp(partialTick, yo, y) - cam.y);
        float cz = (float) (Mth.lerp(partialTick, zo, z) - cam.z);

        for (int d = 0; d < DITA; d++) {
            int dal = Math.abs(d - 2);                   // 2,1,0,1,2
            // Cut progress from 0 to 1 over TAGLIO ticks after the finger's delay. For the outer
            // finger (dal 2) at eta 2: (2 - 0.8) / 3 = 0.4.
            float taglio = Mth.clamp((eta - dal * RITARDO_DITO) / TAGLIO, 0F, 1F);
            if (taglio <= 0) continue;                   // dito non ancora uscito
            // le dita esterne sono più corte
            float lunghezza = lungo * (1F - 0.13F * dal);
            float inizio = 0.05F * dal * lungo;          // le punte non partono tutte allo stesso posto
            // Sideways offset, from -2 to +2 times passo, which spreads the fingers along fra.
            float scarto = (d - 2) * passo;
            for (float[] strato : STRATI) {
                float alfa = strato[1] * vivo;           // niente draw vuoti
                if (alfa <= 0.004F) continue;
                // The halo layer is recognised by reference comparison with STRATI[0], so the
                // array order matters.
                float w = largo * strato[0] * (strato == STRATI[0] ? allarga : 1F);
                striscia(buffer, cx, cy, cz, inizio, lunghezza, scarto, taglio, w, strato[2], strato[3], strato[4], alfa);
            }
        }
    }

    /** Un nastro: segmenti tracciati fino alla frazione {@code taglio}, leggermente curvi. */
    private void striscia(VertexConsumer buffer, float cx, float cy, float cz,
                          float inizio, float lunghezza, float scarto, float taglio,
                          float w, float r, float g, float b, float alfa) {
        // The segment count follows progress, with at least one segment. At taglio 0.4 this is
        // round(5.6) = 6 segments.
        int pezzi = Math.max(1, Math.round(PEZZI * taglio));
        // Bulge height: punto reaches exactly this sideways offset at t = 0.5.
        float curva = 0.09F * lunghezza;
        for (int i = 0; i < pezzi; i++) {
            // t runs from 0 to taglio, so a partly cut ribbon ends at the advancing tip instead of
            // being squeezed into the full length.
            float t0 = taglio * i / pezzi;
            float t1 = taglio * (i + 1) / pezzi;
            float[] a0 = punto(inizio, lunghezza, scarto, curva, t0);
            float[] a1 = punto(inizio, lunghezza, scarto, curva, t1);
            float w0 = w * forma(t0);
            float w1 = w * forma(t1);
            // While the cut is still moving, alpha climbs from 65% at the base to full at the tip.
            // Once taglio reaches 1, the ribbon is uniform.
            float k0 = alfa * (taglio < 1 ? 0.65F + 0.35F * t0 / taglio : 1F);
            float k1 = alfa * (taglio < 1 ? 0.65F + 0.35F * t1 / taglio : 1F);
            // The order -w0, +w0, +w1, -w1 walks the quad's outline, as QUADS mode requires.
            vertice(buffer, cx, cy, cz, a0, -w0, r, g, b, k0);
            vertice(buffer, cx, cy, cz, a0, w0, r, g, b, k0);
            vertice(buffer, cx, cy, cz, a1, w1, r, g, b, k1);
            vertice(buffer, cx, cy, cz, a1, -w1, r, g, b, k1);
        }
    }

    /** Profilo di larghezza sin^0.75 lungo il nastro. */
    private static float forma(float t) {
        // Remapping t to 0.02–0.94 keeps the sine above zero at both ends. At t = 0,
        // sin(0.02π)^0.75 is about 0.126, so the tips taper without collapsing, and the widest
        // point falls just past the middle. The min never triggers because the argument peaks at
        // 0.94.
        return (float) Math.pow(Math.sin(Math.PI * Math.min(1.0, t * 0.92 + 0.02)), 0.75);
    }

    /** Coordinate (lungo, lato) su una parabola: si apre e poi si richiude. */
    private static float[] punto(float inizio, float lunghezza, float scarto, float curva, float t) {
        // u runs from inizio - lunghezza/2 at t = 0 to inizio + lunghezza/2 at t = 1. v adds
        // 4·curva·t(1−t), which is 0 at both ends and curva at the midpoint.
        return new float[]{inizio + (t - 0.5F) * lunghezza, scarto + curva * 4F * t * (1 - t)};
    }

    /**
     * Maps a 2D point (u along verso, v along fra) plus a sideways offset lato into
     * camera-relative world space and emits one coloured vertex.
     */
    private void vertice(VertexConsumer buffer, float cx, float cy, float cz,
                         float[] p, float lato, float r, float g, float b, float a) {
        float u = p[0];
        float v = p[1] + lato;
        buffer.addVertex(cx + verso.x * u + fra.x * v,
                        cy + verso.y * u + fra.y * v,
                        cz + verso.z * u + fra.z * v)
                .setColor(r, g, b, a);
    }

    /**
     * yaw, pitch and angolo are in degrees. A negative chi always skips the trail and draws the
     * plain scratch.
     */
    public static void graffia(int chi, Vec3 dove, float yaw, float pitch, float angolo, float scala) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // scala master del tuning (graffio+scia+scintille)
        scala *= LustTuning.f(LustTuning.SCRATCH_SIZE);
        // When parti returns true, no scratch or sparks are added. This happens both when a trail
        // starts and when one started less than 6 ticks earlier.
        if (chi >= 0 && LustTuning.SCRATCH_TRAIL.get()
                && Scia.parti(mc.level, chi, scala)) {
            return;
        }
        float y = (float) Math.toRadians(yaw);
        float p = (float) Math.toRadians(pitch);
        // This is the standard look vector for yaw and pitch. destra is horizontal and
        // perpendicular to it, since their dot product is sin·cos·cos − cos·sin·cos = 0.
        Vector3f avanti = new Vector3f(-Mth.sin(y) * Mth.cos(p), -Mth.sin(p), Mth.cos(y) * Mth.cos(p));
        Vector3f destra = new Vector3f(-Mth.cos(y), 0, -Mth.sin(y));
        // At yaw 0 and pitch 0, destra (-1,0,0) × avanti (0,0,1) = (0,1,0), so su points up on
        // screen.
        Vector3f su = new Vector3f(destra).cross(avanti).normalize();

        float a = (float) Math.toRadians(angolo);
        // Rotates the stroke in the view plane: angolo 0 runs along destra and 90 runs along su.
        Vector3f verso = new Vector3f(destra).mul(Mth.cos(a)).add(new Vector3f(su).mul(Mth.sin(a))).normalize();
        // Perpendicular to both the view direction and the stroke, so the fingers spread across
        // the stroke as seen by the player.
        Vector3f fra = new Vector3f(avanti).cross(verso).normalize();

        mc.particleEngine.add(new GraffioParticle(mc.level, dove, verso, fra, scala));

        // scintille sparse lungo il graffio, ritardate in base alla posizione
        RandomSource caso = mc.level.random;
        // Spark origins are spread uniformly over a rectangle of 1.3 by 0.8 times scala, centred
        // on dove and aligned with verso and fra.
        for (int i = 0; i < 18; i++) {
            float lungo = (caso.nextFloat() - 0.5F) * 1.3F * scala;
            float largo = (caso.nextFloat() - 0.5F) * 0.8F * scala;
            Vec3 da = dove.add(verso.x * lungo + fra.x * largo,
                    verso.y * lungo + fra.y * largo,
                    verso.z * lungo + fra.z * largo);
            // Speed along the stroke is 0.06–0.20, with a small random jitter per axis and a
            // slight upward bias.
            float forza = 0.06F + caso.nextFloat() * 0.14F;
            Vec3 v = new Vec3(verso.x * forza + (caso.nextFloat() - 0.5F) * 0.04F,
                    verso.y * forza + (caso.nextFloat() - 0.5F) * 0.04F + 0.01F,
                    verso.z * forza + (caso.nextFloat() - 0.5F) * 0.04F);
            // The delay grows with position along verso. With scala 1, lungo ranges from -0.65 to
            // 0.65, giving 0.7 to 3.3, which truncates to 0–3 ticks, so sparks light up in the
            // direction of the cut. The constructor clamps negative delays to 0.
            mc.particleEngine.add(new Scintilla(mc.level, da, v, scala, (int) (lungo * 2F + 2)));
        }
    }

    /** Una scintilla rivolta alla camera, che parte dopo un ritardo e si spegne. */
    static final class Scintilla extends Particle {
        /**
         * Half-size of the core square; the halo square is 2.6 times larger.
         */
        private final float misura;

        Scintilla(ClientLevel level, Vec3 dove, Vec3 v, float scala, int ritardo) {
            super(level, dove.x, dove.y, dove.z);
            this.xd = v.x;
            this.yd = v.y;
            this.zd = v.z;
            this.friction = 0.84F;
            this.gravity = 0.02F;
            this.hasPhysics = false;
            // Lasts 9 to 17 ticks once the delay is over.
            this.lifetime = 9 + random.nextInt(9);
            // A negative age stores the delay; tick counts it up to 0 before any motion starts.
            this.age = -Math.max(0, ritardo);
            this.misura = (0.025F + random.nextFloat() * 0.035F) * scala;
        }

        @Override
        public void tick() {
            // While waiting, the spark stays put and its previous position stays synced, so the
            // first visible frame does not streak.
            if (age < 0) { age++; xo = x; yo = y; zo = z; return; }
            super.tick();
        }

        @Override
        public ParticleRenderType getRenderType() {
            return BAGLIORE;
        }

        @Override
        public void render(VertexConsumer buffer, Camera camera, float partialTick) {
            if (age < 0) return;
            // Brightness falls linearly from 1 to 0 over the spark's lifetime.
            float vivo = 1F - Mth.clamp((age + partialTick) / lifetime, 0F, 1F);
            Vec3 cam = camera.getPosition();
            float cx = (float) (Mth.lerp(partialTick, xo, x) - cam.x);
            float cy = (float) (Mth.lerp(partialTick, yo, y) - cam.y);
            float cz = (float) (Mth.lerp(partialTick, zo, z) - cam.z);
            // Rotating each corner by the camera orientation keeps the square facing the viewer.
            Quaternionf giro = camera.rotation();
            // A wide, faint halo is drawn first and then the small, bright core; with additive
            // blending their order does not change the result.
            quadrato(buffer, giro, cx, cy, cz, misura * 2.6F, 1.0F, 0.32F, 0.64F, 0.30F * vivo);
            quadrato(buffer, giro, cx, cy, cz, misura, 1.0F, 0.88F, 0.95F, 0.95F * vivo);
        }

        private static void quadrato(VertexConsumer buffer, Quaternionf giro,
                                     float cx, float cy, float cz, float s,
                                     float r, float g, float b, float a) {
            // Corners are listed in outline order, as QUADS mode needs.
            float[][] angoli = {{-1, -1}, {-1, 1}, {1, 1}, {1, -1}};
            for (float[] c : angoli) {
                Vector3f p = new Vector3f(c[0] * s, c[1] * s, 0).rotate(giro);
                buffer.addVertex(cx + p.x, cy + p.y, cz + p.z).setColor(r, g, b, a);
            }
        }
    }

    /**
     * La scia: si registrano i punti toccati da ogni dito (per chi); al graffio
     * la particella ridisegna i tratti percorsi dalle dita della mano che si è
     * mossa di più.
     */
    static final class Scia extends Particle {
        /**
         * PRIMA and DOPO are the ticks before and after the trigger that a trail covers. MEMORIA
         * is how many ticks of points segna keeps per finger.
         */
        private static final float PRIMA = 3;
        private static final float DOPO = 3;
        private static final float MEMORIA = 12;
        // chi → (chiave "lato/dito" → punti [x,y,z,tick])
        private static final Map<Integer, Map<String, ArrayDeque<double[]>>> PUNTI = new HashMap<>();
        // ultima partenza per chi, per evitare doppioni ravvicinati
        private static final Map<Integer, Double> PARTITE = new HashMap<>();

        private final int chi;
        private final List<String> dita;
        private final double da, fino;
        private final float largo;
        /**
         * Null while the window is still open; once set by tratti, it no longer changes.
         */
        private List<List<double[]>> ferma;          // congelata a fine finestra

        /**
         * Appends a point for one finger of one hand. Each deque stays ordered by tick, holds at
         * most one point per tick and drops points older than MEMORIA ticks.
         */
        static void segna(int chi, boolean destra, String dito, Vec3 dove, double tempo) {
            ArrayDeque<double[]> coda = PUNTI
                    .computeIfAbsent(chi, k -> new HashMap<>())
                    .computeIfAbsent((destra ? "d/" : "s/") + dito, k -> new ArrayDeque<>());
            double[] ultimo = coda.peekLast();
            // Il tempo di gioco è tornato indietro (altro mondo): i punti vecchi non valgono più.
            if (ultimo != null && ultimo[3] > tempo) {
                coda.clear();
                ultimo = null;
            }
            if (ultimo != null && ultimo[3] >= tempo) return;   // un punto per tick gioco, non per frame
            coda.addLast(new double[]{dove.x, dove.y, dove.z, tempo});
            while (!coda.isEmpty() && coda.peekFirst()[3] < tempo - MEMORIA) coda.removeFirst();
        }

        /** Parte dalla mano con la scia più lunga. true = scia avviata (o appena avviata). */
        static boolean parti(ClientLevel level, int chi, float scala) {
            // With no points ever recorded for chi, the caller falls back to the plain scratch.
            Map<String, ArrayDeque<double[]>> dita = PUNTI.get(chi);
            if (dita == null) return false;
            double adesso = level.getGameTime();
            Double ultima = PARTITE.get(chi);
            // A call within 6 ticks of the last start is absorbed as already handled. The check
            // adesso >= ultima ignores an entry left from a later game time, for example after
            // switching worlds.
            if (ultima != null && adesso >= ultima && adesso - ultima < 6) return true;   // 0.3s
            // The time is stored before the length check. A movement that is too short therefore
            // still blocks trails and scratches for the next 6 ticks, while the caller draws one
            // plain scratch now.
            PARTITE.put(chi, adesso);

            double da = adesso - PRIMA;
            double[] strada = new double[2];                  // [destra, sinistra]
            for (Map.Entry<String, ArrayDeque<double[]>> e : dita.entrySet()) {
                // Path lengths are summed per hand: keys starting with d/ go to index 0, all
                // others to index 1.
                strada[e.getKey().startsWith("d/") ? 0 : 1] += lunghezza(e.getValue(), da);
            }
            double piu = Math.max(strada[0], strada[1]);
            if (piu < 0.30) return false;                     // movimento troppo corto: graffio secco
            List<String> scelte = new ArrayList<>();
            for (String k : dita.keySet()) {
                int lato = k.startsWith("d/") ? 0 : 1;
                // Every finger of each hand whose path reaches 60% of the longest is chosen. With
                // right 1.0 and left 0.7, both hands draw; with left 0.5, only the right hand
                // draws.
                if (strada[lato] >= piu * 0.60) scelte.add(k);
            }
            Minecraft.getInstance().particleEngine
                    .add(new Scia(level, chi, scelte, da, adesso + DOPO, scala));
            return true;
        }

        /**
         * Sums straight-line distances between consecutive points from tick da onward; this relies
         * on the deque being ordered by tick.
         */
        private static double lunghezza(ArrayDeque<double[]> punti, double da) {
            double l = 0;
            double[] prima = null;
            for (double[] p : punti) {
                if (p[3] < da) continue;
                if (prima != null) {
                    l += Math.sqrt(Math.pow(p[0] - prima[0], 2)
                            + Math.pow(p[1] - prima[1], 2) + Math.pow(p[2] - prima[2], 2));
                }
                prima = p;
            }
            return l;
        }

        private Scia(ClientLevel level, int chi, List<String> dita, double da, double fino, float scala) {
            // The position is unused; render places vertices straight from the recorded world
            // points.
            super(level, 0, 0, 0);
            this.chi = chi;
            this.dita = dita;
            this.da = da;
            this.fino = fino;
            this.largo = 0.050F * scala;                 // più fine del graffio secco
            this.lifetime = 22;
            this.gravity = 0;
            this.hasPhysics = false;
        }

        @Override
        public void tick() {
            // No previous-position sync is needed because render never interpolates this
            // particle's own position.
            if (age++ >= lifetime) remove();
        }

        @Override
        public AABB getRenderBoundingBox(float partialTicks) {
            return AABB.INFINITE;
        }

        @Override
        public boolean shouldCull() {
            return false;
        }

        @Override
        public ParticleRenderType getRenderType() {
            return BAGLIORE;
        }

        /**
         * Until the window closes, the strokes are rebuilt from the live histories every frame, so
         * new points appear as they are recorded. A missing finger yields an empty stroke, which
         * render skips.
         */
        private List<List<double[]>> tratti(double adesso) {
            if (ferma != null) return ferma;
            List<List<double[]>> tratti = new ArrayList<>();
            Map<String, ArrayDeque<double[]>> tutte = PUNTI.get(chi);
            for (String d : dita) {
                List<double[]> tratto = new ArrayList<>();
                ArrayDeque<double[]> punti = tutte == null ? null : tutte.get(d);
                if (punti != null) {
                    for (double[] p : punti) if (p[3] >= da && p[3] <= fino) tratto.add(p);
                }
                tratti.add(tratto);
            }
            // After freezing, later pruning in segna cannot shorten the drawn trail.
            if (adesso >= fino) ferma = tratti;   // finestra chiusa: congela
            return tratti;
        }

        @Override
        public void render(VertexConsumer buffer, Camera camera, float partialTick) {
            // adesso includes the partial tick, so the window can close between ticks.
            double adesso = level.getGameTime() + (double) partialTick;
            float eta = age + partialTick;
            float spegne = 8;
            // Full brightness for 8 ticks, then a squared fade over the remaining 14.
            float vivo = eta < spegne ? 1F : Mth.clamp(1F - (eta - spegne) / (lifetime - spegne), 0F, 1F);
            vivo *= vivo;
            float allarga = 1F + (1F - vivo) * 0.60F;
            Vec3 cam = camera.getPosition();

            for (List<double[]> tratto : tratti(adesso)) {
                int n = tratto.size();
                if (n < 2) continue;
                for (float[] strato : STRATI) {
                    float alfa = strato[1] * vivo;
                    if (alfa <= 0.004F) continue;
                    float w = largo * strato[0] * (strato == STRATI[0] ? allarga : 1F);
                    for (int i = 0; i < n - 1; i++) {
                        double[] a = tratto.get(i), b = tratto.get(i + 1);
                        // t follows point index rather than distance, so the width profile and
                        // alpha ramp stretch over the whole stroke.
                        float t0 = (float) i / (n - 1), t1 = (float) (i + 1) / (n - 1);
                        float w0 = w * forma(t0), w1 = w * forma(t1);
                        float k0 = alfa * (0.65F + 0.35F * t0);   // coda più fievole
                        float k1 = alfa * (0.65F + 0.35F * t1);
                        Vector3f ab = new Vector3f((float) (b[0] - a[0]), (float) (b[1] - a[1]), (float) (b[2] - a[2]));
                        Vector3f vista = new Vector3f((float) (a[0] - cam.x), (float) (a[1] - cam.y), (float) (a[2] - cam.z));
                        // The cross product of the segment and the view direction is perpendicular
                        // to both, so each segment's quad faces the camera. It is zero for a
                        // repeated point or when looking straight along the segment; those
                        // segments are skipped.
                        Vector3f lato = ab.cross(vista);
                        if (lato.lengthSquared() < 1e-10F) continue;
                        lato.normalize();
                        punto(buffer, cam, a, lato, -w0, strato, k0);
                        punto(buffer, cam, a, lato, w0, strato, k0);
                        punto(buffer, cam, b, lato, w1, strato, k1);
                        punto(buffer, cam, b, lato, -w1, strato, k1);
                    }
                }
            }
        }

        /**
         * Converts a recorded world point to camera space, offset by w along lato, and applies the
         * layer colour.
         */
        private static void punto(VertexConsumer buffer, Vec3 cam, double[] p, Vector3f lato,
                                  float w, float[] strato, float a) {
            buffer.addVertex((float) (p[0] - cam.x + lato.x * w),
                            (float) (p[1] - cam.y + lato.y * w),
                            (float) (p[2] - cam.z + lato.z * w))
                    .setColor(strato[2], strato[3], strato[4], a);
        }
    }
}
