package com.alvevo.lust.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.alvevo.lust.LustMod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * La coda visibile: un livello di rendering del giocatore che disegna gli
 * anelli animati da {@code coda/stance.json}, la presa guidata dall'IK e la
 * sequenza della follia.
 */
public final class ClientCoda {
    private static final ResourceLocation TEXTURE = ResourceLocation
            .fromNamespaceAndPath("reauthlust", "textures/entity/coda.png");
    private static final ResourceLocation GEOMETRIA = ResourceLocation
            .fromNamespaceAndPath("reauthlust", "coda/coda.json");
    private static final ResourceLocation STANCE = ResourceLocation
            .fromNamespaceAndPath("reauthlust", "coda/stance.json");
    /**
     * Ring count. Bones `coda_0` to `coda_21` must exist in both stance.json and follia.json, and
     * every pose array is sized by it.
     */
    private static final int ANELLI = 22;

    /** Ogni anello compare con un ritardo rispetto al precedente. */
    private static final float RITARDO_ANELLO = 0.45F;
    /**
     * Each ring fades in over 5 ticks. Ring 21 starts at 21 × 0.45 = 9.45 and finishes at 14.45,
     * which TUTTA (14.9) safely exceeds.
     */
    private static final float DURATA_ANELLO = 5.0F;

    /**
     * Lo stiro massimo: durante una presa la coda può allungarsi fino a 2,3
     * volte la lunghezza a riposo.
     */
    private static final float STIRO_MAX = 2.3F;

    /** Tessitura bianca piena per il velo degli anelli che stanno comparendo. */
    private static final ResourceLocation BIANCO = ResourceLocation
            .fromNamespaceAndPath("reauthcore", "textures/misc/voxel_white.png");

    /**
     * Shared across players: presa() recomputes it for the player being drawn, and render reads it
     * right after. It only holds within that one render call.
     */
    private static float stiro = 1.0F;

    /** Quanto dura una comparsa intera, dal primo all'ultimo anello. */
    private static final float TUTTA = 14.9F;

    /**
     * `da` is the game tick of the last change. imposta() backdates it to skip the animation.
     */
    private record Stato(boolean attiva, long da) {
    }

    private static final Map<UUID, Stato> STATI = new HashMap<>();

    /** Le prese della coda: contro quale entità e da quando. */
    private record Presa(int bersaglio, long da) {
    }

    private static final Map<UUID, Presa> PRESE = new HashMap<>();

    /** L'operazione: la coda si tende, lo arpiona, si appende, e molla. */
    private static final float SALE = 4.0F;
    /**
     * Phase boundaries in ticks, which must stay increasing: rise 0–4, strike 4–7, tighten 7–9,
     * hold 9–33, release 33–37, back to rest 37–45.
     */
    private static final float SCATTA = 7.0F;
    private static final float STRINGE = 9.0F;
    private static final float MOLLA = 33.0F;
    private static final float SROTOLA = 37.0F;
    private static final float FINE_PRESA = 45.0F;

    /**
     * Control points read from stance.json. They stay null until carica() succeeds, and presa()
     * draws no grip while they are null.
     */
    private static List<Vector3f> percorsoStance;
    private static List<Vector3f> percorsoSale;
    private static List<Vector3f> percorsoMolla;

    private static final ResourceLocation FOLLIA = ResourceLocation
            .fromNamespaceAndPath("reauthlust", "coda/follia.json");

    /** Chi, e da quando, ha la coda impazzita. */
    private static final Map<UUID, Long> FOLLIE = new HashMap<>();
    /**
     * Indexed [tick][ring][x,y,z] with ticks + 1 frames. folliaScala needs at least as many
     * entries as there are frames.
     */
    private static float[][][] follia;
    private static float[] folliaScala;

    /**
     * Without a level the start tick is 0.
     */
    public static void follia(UUID chi) {
        long adesso = Minecraft.getInstance().level == null
                ? 0 : Minecraft.getInstance().level.getGameTime();
        FOLLIE.put(chi, adesso);
    }

    /**
     * Spacing between rings. The default is used only until stance.json supplies "passo".
     */
    private static float passo = 3.4F;

    private static ModelloBB.Gruppo radice;
    private static float texW = 512.0F;
    private static float texH = 512.0F;

    private static float[][][] stance; // [tick][anello][x,y,z]

    /** Se la lettura fallisce una volta, non si riprova ogni quadro. */
    private static boolean fallito;

    private ClientCoda() {
    }

    /**
     * With anima false, `da` is pushed 10,000 ticks back so elapsed time is already past TUTTA. An
     * active tail shows whole, and an inactive one vanishes at once.
     */
    public static void imposta(UUID chi, boolean attiva, boolean anima) {
        long adesso = Minecraft.getInstance().level == null
                ? 0 : Minecraft.getInstance().level.getGameTime();
        // Senza animazione si parte come se fosse già tutto finito.
        STATI.put(chi, new Stato(attiva, anima ? adesso : adesso - 10_000));
    }

    public static boolean attiva(UUID chi) {
        Stato s = STATI.get(chi);
        return s != null && s.attiva();
    }

    /**
     * Clears per-player state only. Loaded geometry and poses stay, as does a load failure.
     */
    public static void dimentica() {
        STATI.clear();
        PRESE.clear();
        FOLLIE.clear();
    }

    /**
     * bersaglio is an entity id. A negative id, or one not found in the level, aims at a fixed
     * point.
     */
    public static void presa(UUID chi, int bersaglio) {
        long adesso = Minecraft.getInstance().level == null
                ? 0 : Minecraft.getInstance().level.getGameTime();
        PRESE.put(chi, new Presa(bersaglio, adesso));
    }

    /**
     * Quanto è comparso un anello, da 0 a 1. Spegnendosi la coda sfuma a
     * rovescio.
     */
    private static float comparsa(Stato s, float t, int anello) {
        // Example while appearing: ring 10 at t = 7 gives (7 − 10 × 0.45) / 5 = 0.5. While
        // vanishing, ring 21 has no delay and fades first.
        if (s.attiva()) {
            return Mth.clamp((t - anello * RITARDO_ANELLO)
                    / DURATA_ANELLO, 0, 1);
        }
        // Sparizione: si parte dall'ultimo anello.
        return 1 - Mth.clamp((t - (ANELLI - 1 - anello) * RITARDO_ANELLO)
                / DURATA_ANELLO, 0, 1);
    }

    /** Si aggancia al modello del giocatore, alla vita come il mantello. */
    public static final class Layer
            extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

        public Layer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> padre) {
            super(padre);
        }

        @Override
        public void render(PoseStack pose, MultiBufferSource buffers, int luce,
                           AbstractClientPlayer player, float passo, float quanto,
                           float partialTick, float eta, float testaYaw, float testaPitch) {
            player = SosiaPlayer.vero(player) instanceof AbstractClientPlayer lei ? lei : player;
            if (player.isInvisible()) {
                return;
            }
            // La follia vince sulla coda normale.
            if (ClientCoda.renderFollia(this, pose, buffers, luce, player, partialTick)) {
                return;
            }
            Stato s = ClientCoda.STATI.get(player.getUUID());
            if (s == null) {
                return;
            }
            // Game ticks since Stato.da plus the frame fraction, subtracted in long first.
            long ora = player.level().getGameTime();
            float tempo = ora - s.da() + partialTick;
            // Spenta e svanita del tutto: non disegnare niente.
            if (!s.attiva() && tempo > TUTTA) {
                return;
            }
            carica();
            if (ClientCoda.radice == null) {
                return;
            }

            VertexConsumer buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
            int overlay = LivingEntityRenderer.getOverlayCoords(player, 0.0F);
            boolean intera = s.attiva() && tempo > TUTTA;
            // Ogni giocatore parte da un punto diverso del ciclo di riposo.
            float giro = ((ora + (player.getUUID().hashCode() & 63)) % ClientCoda.stance.length
                    + partialTick) % ClientCoda.stance.length;

            pose.pushPose();
            // Alla vita, come il mantello. Quanto sporge lo decidono i numeri.
            ((PlayerModel<?>) getParentModel())
                    .body.translateAndRotate(pose);
            // From here on, units are sixteenths of a block with Y flipped. The geometry and IK
            // paths are authored in this space, and renderFollia repeats the same transform.
            pose.scale(1 / 16F, -1 / 16F, 1 / 16F);
            pose.translate(0, -24, 0);

            // Durante una presa, l'IK sostituisce la posa di riposo.
            float[][] presa = presa(player, pose, partialTick);
            // Read only after presa(), which is what sets stiro.
            float k = presa != null ? stiro : 1;
            ModelloBB.Animazione anelli = presa != null
                    ? osso -> {
                        int i = numero(osso);
                        return i < 0 ? null : presa[i];
                    }
                    : osso -> anello(osso, giro);
            ModelloBB.Comparsa comparso = intera
                    ? null
                    : osso -> {
                        int i = numero(osso);
                        return i < 0 ? 1 : comparsa(s, tempo, i);
                    };
            // Null skips per-ring scaling when there is no stretch.
            ModelloBB.Comparsa allunga = k == 1 ? null
                    : osso -> numero(osso) >= 0 ? k : 1;
            ModelloBB.disegna(pose, buffer, luce, overlay, radice, anelli, null, comparso,
                    allunga, 0, texW, texH);
            // Il velo si aggiunge solo se qualcosa è ancora in crescita.
            if (ModelloBB.aMeta(radice, comparso)) {
                ModelloBB.disegna(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(BIANCO)),
                        luce, overlay, radice, anelli, null, comparso, allunga, 1, texW, texH);
            }
            pose.popPose();
        }
    }

    /**
     * Le pose degli anelli durante una presa, o null se non ce n'è una.
     * L'IK lavora in spazio modello.
     */
    private static float[][] presa(AbstractClientPlayer player, PoseStack pose,
                                   float partialTick) {
        Presa p = PRESE.get(player.getUUID());
        if (p == null) {
            return null;
        }
        float t = player.level().getGameTime() - p.da() + partialTick;
        // With paths missing, the grip is not drawn but stays recorded until it expires.
        if (t >= FINE_PRESA || percorsoStance == null) {
            if (t >= FINE_PRESA) {
                // A grip is only removed here, by the first render that reaches FINE_PRESA.
                PRESE.remove(player.getUUID());
            }
            return null;
        }
        Vector3f qui = bersaglio(player, p.bersaglio(), pose, partialTick);
        List<Vector3f> percorso;
        // Each phase blends from the previous shape to the next with smoothstep. Halfway through
        // the rise (t = 2) the weight is 0.5.
        if (t < SALE) {
            percorso = CodaIK.mescola(percorsoStance, percorsoSale, liscio(t / SALE));
        } else if (t < SCATTA) {
            // L'arpione parte dalla punta.
            percorso = CodaIK.mescola(percorsoSale,
                    verso(qui, 6.5F, 0.9F, 1.5F), liscio((t - SALE) / (SCATTA - SALE)));
        } else if (t < STRINGE) {
            // La spirale si stringe attorno al bersaglio.
            percorso = CodaIK.mescola(verso(qui, 6.5F, 0.9F, 1.5F),
                    verso(qui, 5.0F, 1.7F, 4.5F), liscio((t - SCATTA) / (STRINGE - SCATTA)));
        } else if (t < MOLLA) {
            // Si appende: la spirale resta stretta.
            percorso = verso(qui, 5.0F, 1.7F, 4.5F);
        } else if (t < SROTOLA) {
            // Release: the tight spiral unwinds into the molla path.
            percorso = CodaIK.mescola(verso(qui, 5.0F, 1.7F, 4.5F),
                    percorsoMolla, liscio((t - MOLLA) / (SROTOLA - MOLLA)));
        } else {
            percorso = CodaIK.mescola(percorsoMolla, percorsoStance,
                    liscio((t - SROTOLA) / (FINE_PRESA - SROTOLA)));
        }
        // Quanto disegnare è quanto raggiunge: si stira elastica, non si spezza.
        stiro = Mth.clamp(lunghezza(percorso) / (ANELLI * passo), 1, STIRO_MAX);
        return CodaIK.anelli(percorso, passo * stiro, ANELLI);
    }

    /** Lunghezza del percorso, campionato fitto per non sottostimarlo. */
    private static float lunghezza(List<Vector3f> punti) {
        // 200 samples along the curve. Summing the raw control points would measure the shorter
        // polyline.
        List<Vector3f> c = CodaIK.curva(punti, 200);
        float l = 0;
        for (int i = 1; i < c.size(); i++) {
            l += c.get(i).distance(c.get(i - 1));
        }
        return l;
    }

    /** Smoothstep tra 0 e 1. */
    private static float liscio(float x) {
        x = Mth.clamp(x, 0, 1);
        // Example: 0.25 becomes 0.0625 × 2.5 = 0.15625. Inputs outside 0–1 are clamped first.
        return x * x * (3 - 2 * x);
    }

    /** Parte dalla punta ricurva, si rovescia sul bersaglio, lo cinge e scende. */
    private static List<Vector3f> verso(Vector3f lui, float raggio, float giri, float scende) {
        // Fixed hook shape in model space, followed by the target-dependent approach and the
        // spiral.
        List<Vector3f> pts = new ArrayList<>();
        pts.add(new Vector3f(0, 11, 2.2F));
        pts.add(new Vector3f(-2, 10, 7));
        pts.add(new Vector3f(-9, 13, 5));
        pts.add(new Vector3f(-12, 16, -6));
        // Se il bersaglio è lontano, la coda passa per punti intermedi.
        Vector3f avvicina = new Vector3f(lui).add(-raggio - 3, 0, 6);
        if (avvicina.z < -8) {
            pts.add(new Vector3f(-12, 16, -6)
                    .lerp(avvicina, 0.5F));
            pts.add(avvicina);
        }
        pts.addAll(CodaIK.spirale(lui, raggio, (float) Math.PI, giri, scende));
        return pts;
    }

    /**
     * Dove sta il bersaglio, in spazio modello: poco sopra metà della sua
     * altezza. Senza bersaglio, un punto fisso.
     */
    private static Vector3f bersaglio(AbstractClientPlayer player, int id,
                                      PoseStack pose, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        // A negative id or no level falls back to the fixed point below.
        Entity e = id >= 0 && mc.level != null
                ? mc.level.getEntity(id) : null;
        if (e == null) {
            return new Vector3f(0, 18, -32);
        }
        Camera cam = mc.gameRenderer.getMainCamera();
        // 0.55 of the bounding-box height above the feet, relative to the camera.
        Vec3 dove = e.getPosition(partialTick)
                .add(0, e.getBbHeight() * 0.55, 0)
                .subtract(cam.getPosition());
        // Il layer finisce in vista di camera; portiamo da lì a spazio modello.
        Vector3f v = new Vector3f((float) dove.x, (float) dove.y, (float) dove.z)
                .rotate(new Quaternionf()
                        .rotationX((float) Math.toRadians(cam.getXRot()))
                        .rotateY((float) Math.toRadians(cam.getYRot() + 180)));
        // The pose matrix maps model space to camera view. Its inverse brings the target back into
        // model space, so it needs the full body transform already applied.
        return new Matrix4f(pose.last().pose()).invert().transformPosition(v);
    }

    /**
     * La follia: la coda segue la sequenza di {@code follia.json},
     * interpolando gli angoli tra un tick e l'altro, e scala con la sua
     * comparsa.
     */
    private static boolean renderFollia(Layer layer, PoseStack pose, MultiBufferSource buffers,
                                        int luce, AbstractClientPlayer player, float partialTick) {
        Long da = FOLLIE.get(player.getUUID());
        if (da == null) {
            return false;
        }
        carica();
        if (radice == null || follia == null) {
            return false;
        }
        float t = player.level().getGameTime() - da + partialTick;
        // The sequence ends one frame early, so `b` below is always a valid frame and the entry is
        // dropped here.
        if (t >= follia.length - 1) {
            FOLLIE.remove(player.getUUID());
            return false;
        }
        int a = (int) t;
        int b = Math.min(a + 1, follia.length - 1);
        float f = t - a;
        float scala = Mth.lerp(f, folliaScala[a], folliaScala[b]);
        ModelloBB.Animazione anelli = osso -> {
            int i = numero(osso);
            if (i < 0) {
                return null;
            }
            float[] p = follia[a][i];
            float[] q = follia[b][i];
            // rotLerp wraps degrees, so 350 to 10 passes through 0 rather than back through 180.
            return new float[]{
                    Mth.rotLerp(f, p[0], q[0]),
                    Mth.rotLerp(f, p[1], q[1]),
                    Mth.rotLerp(f, p[2], q[2])};
        };
        // folliaScala values above 1 draw the tail whole. Lower values fade only the rings, and
        // other bones stay at 1.
        float comp = Mth.clamp(scala, 0, 1);
        ModelloBB.Comparsa comparso = comp >= 1 ? null
                : osso -> numero(osso) >= 0 ? comp : 1;
        int overlay = LivingEntityRenderer.getOverlayCoords(player, 0.0F);
        pose.pushPose();
        ((PlayerModel<?>) layer.getParentModel())
                .body.translateAndRotate(pose);
        pose.scale(1 / 16F, -1 / 16F, 1 / 16F);
        pose.translate(0, -24, 0);
        ModelloBB.disegna(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)),
                luce, overlay, radice, anelli, null, comparso, null, 0, texW, texH);
        if (comparso != null) {
            ModelloBB.disegna(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(BIANCO)),
                    luce, overlay, radice, anelli, null, comparso, null, 1, texW, texH);
        }
        pose.popPose();
        return true;
    }

    /** "coda_3" → 3. */
    private static int numero(String osso) {
        // Bones that are not rings return −1 and keep their own pose and full appearance. A number
        // of 22 or more would index past the arrays.
        if (!osso.startsWith("coda_")) {
            return -1;
        }
        try {
            return Integer.parseInt(osso.substring(5));
        } catch (NumberFormatException no) {
            return -1;
        }
    }

    /** La posa dell'anello per questo istante. */
    private static float[] anello(String osso, float giro) {
        int i = numero(osso);
        if (i < 0 || stance == null) {
            return null;
        }
        int a = (int) giro;
        // The rest cycle loops: the last frame blends into frame 0.
        int b = (a + 1) % stance.length;
        float f = giro - a;
        float[] p = stance[a][i];
        float[] q = stance[b][i];
        return new float[]{
                Mth.rotLerp(f, p[0], q[0]),
                Mth.rotLerp(f, p[1], q[1]),
                Mth.rotLerp(f, p[2], q[2])};
    }

    private static List<Vector3f> punti(JsonArray a) {
        List<Vector3f> l = new ArrayList<>();
        for (JsonElement e : a) {
            float[] v = ModelloBB.vettore(e.getAsJsonArray());
            l.add(new Vector3f(v[0], v[1], v[2]));
        }
        return l;
    }

    private static void carica() {
        // Loading happens once. A failure is permanent, so a broken file does not retry every
        // frame.
        if (radice != null || fallito) {
            return;
        }
        try {
            JsonObject geo = ModelloBB.leggi(GEOMETRIA).getAsJsonObject();
            JsonArray tex = geo.getAsJsonArray("texture");
            texW = tex.get(0).getAsFloat();
            texH = tex.get(1).getAsFloat();

            JsonObject st = ModelloBB.leggi(STANCE).getAsJsonObject();
            int ticks = st.get("ticks").getAsInt();
            float[][][] s = new float[ticks][ANELLI][];
            JsonObject ossa = st.getAsJsonObject("ossa");
            for (int i = 0; i < ANELLI; i++) {
                JsonArray righe = ossa.getAsJsonArray("coda_" + i);
                for (int t = 0; t < ticks; t++) {
                    s[t][i] = ModelloBB.vettore(righe.get(t).getAsJsonArray());
                }
            }
            // If a later step throws, stance stays set but radice is reset, and nothing is drawn.
            stance = s;
            // La follia della coda: stesso scheletro, sequenza gemella.
            JsonObject fo = ModelloBB.leggi(FOLLIA).getAsJsonObject()
                    .getAsJsonObject("follia_coda");
            // The sequence stores both end frames, hence ticks + 1.
            int nf = fo.get("ticks").getAsInt() + 1;
            float[][][] ff = new float[nf][ANELLI][];
            JsonObject fOssa = fo.getAsJsonObject("ossa");
            for (int i = 0; i < ANELLI; i++) {
                JsonArray righe = fOssa.getAsJsonArray("coda_" + i);
                for (int k = 0; k < nf; k++) {
                    ff[k][i] = ModelloBB.vettore(righe.get(k).getAsJsonArray());
                }
            }
            follia = ff;
            folliaScala = ModelloBB.vettore(fo.getAsJsonArray("scala"));
            passo = st.get("passo").getAsFloat();
            JsonObject percorsi = st.getAsJsonObject("percorsi");
            percorsoStance = punti(percorsi.getAsJsonArray("stance"));
            percorsoSale = punti(percorsi.getAsJsonArray("sale"));
            percorsoMolla = punti(percorsi.getAsJsonArray("molla"));
            // Assigned last, so a non-null radice means every array and path above was loaded.
            radice = ModelloBB.gruppo(geo.getAsJsonObject("radice"));
        } catch (Exception rotto) {
            fallito = true;
            radice = null;
            LustMod.LOGGER.error("La coda di Capella non si carica", rotto);
        }
    }
}
