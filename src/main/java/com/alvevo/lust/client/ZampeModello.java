/*
 * Loads leg geometry and animation keyframes from two JSON resources on first use, keeps them in
 * static fields, and draws one leg, mirrored for the right side, through ModelloBB. Every public
 * method calls carica first. If loading throws, the fallito flag stops any retry, and disegna then
 * returns without drawing. Animation data is keyed by animation name, then bone, then side ("dx"
 * or "sx"), and holds rows of three values. rotazione reads those rows by tempo, blending linearly
 * between neighbouring rows, and ModelloBB receives the result through per-bone callbacks.
 */
package com.alvevo.lust.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.alvevo.lust.LustMod;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Modello delle zampe di Capella: geometria e animazioni lette da JSON
 *  al primo uso, poi disegnate con {@link ModelloBB}. */
public final class ZampeModello {

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "reauthlust", "textures/entity/zampa.png");

    private static final ResourceLocation GEOMETRIA =
            ResourceLocation.fromNamespaceAndPath("reauthlust", "zampe/zampa.json");
    private static final ResourceLocation ANIMAZIONI =
            ResourceLocation.fromNamespaceAndPath("reauthlust", "zampe/animazioni.json");

    /** Punto della spalla, in pixel del modello, da cui partono le zampe. */
    private static final float SPALLA_X = 5f;
    private static final float SPALLA_Y = 22f;

    /**
     * ticks is the duration reported by ticks(); ossa and posizioni map bone name to side to rows
     * of three values, and posizioni is an empty map when the JSON entry lacks that key.
     */
    private record Animazione(int ticks,
                              Map<String, Map<String, float[][]>> ossa,
                              Map<String, Map<String, float[][]>> posizioni) {}

    /**
     * Null until carica succeeds, and reset to null if it fails, so disegna uses it to decide
     * whether anything can be drawn.
     */
    private static ModelloBB.Gruppo radice;
    /**
     * Texture size defaults to 512 until carica overwrites it from the JSON "texture" array; it is
     * passed to ModelloBB on every draw.
     */
    private static float texW = 512f;
    private static float texH = 512f;
    private static Map<String, Animazione> animazioni;
    /**
     * Once set by a failed load, carica returns immediately on every later call.
     */
    private static boolean fallito;

    private ZampeModello() {}

    /** Durata dell'animazione in tick, 0 se non c'è o il file non si è caricato. */
    public static int ticks(String animazione) {
        carica();
        Animazione a = animazioni == null ? null : animazioni.get(animazione);
        // An unknown name and a failed load both give 0, because animazioni stays null until all
        // parsing succeeds.
        return a == null ? 0 : a.ticks();
    }

    /** Texture bianca di reauthcore. */
    public static final ResourceLocation BIANCO =
            ResourceLocation.fromNamespaceAndPath("reauthcore", "textures/misc/voxel_white.png");

    /** Disegna la zampa del lato scelto, del tutto comparsa. */
    public static void disegna(PoseStack pose, VertexConsumer buffer, int luce, int overlay,
                               boolean destra, String animazione, float tempo) {
        disegna(pose, buffer, luce, overlay, destra, animazione, tempo, 1f, 0);
    }

    /** {@code comparsa} va da 0 a 1 (1 = tutto visibile); {@code passo} è passato
     *  così com'è a {@link ModelloBB}. */
    public static void disegna(PoseStack pose, VertexConsumer buffer, int luce, int overlay,
                               boolean destra, String animazione, float tempo,
                               float comparsa, int passo) {
        carica();
        if (radice == null) {
            return;
        }
        // A null or unknown animation name leaves anim null, so ModelloBB gets null rotation and
        // position callbacks.
        Animazione anim = animazioni == null || animazione == null ? null : animazioni.get(animazione);
        String lato = destra ? "dx" : "sx";

        pose.pushPose();
        // pixel del modello in blocchi, Y capovolta, X specchiata per il lato destro;
        // poi l'origine va sulla spalla
        pose.scale((destra ? -1f : 1f) / 16f, -1f / 16f, 1f / 16f);
        // The translation is applied after scaling, so it is in model pixels and puts the shoulder
        // point (5, 22) at the pose origin.
        pose.translate(-SPALLA_X, -SPALLA_Y, 0f);
        ModelloBB.disegna(pose, buffer, luce, overlay, radice,
                anim == null ? null : osso -> rotazione(anim.ossa(), osso, lato, tempo),
                anim == null ? null : osso -> rotazione(anim.posizioni(), osso, lato, tempo),
                comparsa >= 1f ? null : osso -> comparsa,
                null, passo, texW, texH);
        pose.popPose();
    }

    /**
     * Serves both the rotation and the position channels, and returns null when the bone or side
     * has no rows. Tempo is clamped to the row range and then split into an index and a fraction.
     * With 4 rows and tempo 2.25, i = 2, j = 3 and f = 0.25, giving a value a quarter of the way
     * from row 2 to row 3. With tempo 7, t clamps to 3 and the last row is returned unchanged.
     */
    private static float[] rotazione(Map<String, Map<String, float[][]>> canale,
                                     String osso, String lato, float tempo) {
        Map<String, float[][]> lati = canale.get(osso);
        float[][] righe = lati == null ? null : lati.get(lato);
        if (righe == null || righe.length == 0) {
            return null;
        }
        float t = Math.max(0f, Math.min(tempo, righe.length - 1));
        int i = (int) t;
        int j = Math.min(i + 1, righe.length - 1);
        float f = t - i;
        return new float[] {
                righe[i][0] + (righe[j][0] - righe[i][0]) * f,
                righe[i][1] + (righe[j][1] - righe[i][1]) * f,
                righe[i][2] + (righe[j][2] - righe[i][2]) * f
        };
    }

    /**
     * Any value of the wrong JSON type throws here, and carica catches the exception and marks the
     * load as failed.
     */
    private static Map<String, Map<String, float[][]>> canale(JsonObject o) {
        Map<String, Map<String, float[][]>> ossa = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            Map<String, float[][]> lati = new HashMap<>();
            for (Map.Entry<String, JsonElement> l : e.getValue().getAsJsonObject().entrySet()) {
                JsonArray righe = l.getValue().getAsJsonArray();
                float[][] r = new float[righe.size()][];
                for (int i = 0; i < r.length; i++) {
                    r[i] = ModelloBB.vettore(righe.get(i).getAsJsonArray());
                }
                lati.put(l.getKey(), r);
            }
            ossa.put(e.getKey(), lati);
        }
        return ossa;
    }

    private static void carica() {
        if (radice != null || fallito) {
            return;
        }
        try {
            JsonObject geo = ModelloBB.leggi(GEOMETRIA).getAsJsonObject();
            // The first two entries of "texture" are read as width and then height.
            JsonArray tex = geo.getAsJsonArray("texture");
            texW = tex.get(0).getAsFloat();
            texH = tex.get(1).getAsFloat();
            radice = ModelloBB.gruppo(geo.getAsJsonObject("radice"));
            Map<String, Animazione> tutte = new HashMap<>();
            for (Map.Entry<String, JsonElement> a : ModelloBB.leggi(ANIMAZIONI).getAsJsonObject().entrySet()) {
                JsonObject corpo = a.getValue().getAsJsonObject();
                tutte.put(a.getKey(), new Animazione(
                        corpo.get("ticks").getAsInt(),
                        canale(corpo.getAsJsonObject("ossa")),
                        corpo.has("posizioni") ? canale(corpo.getAsJsonObject("posizioni")) : Map.of()));
            }
            // animazioni is published only after every animation has parsed. A failure in the
            // animation file also clears radice, so nothing is drawn.
            animazioni = tutte;
        } catch (Exception rotto) {
            fallito = true;
            radice = null;
            LustMod.LOGGER.error("Le zampe di Capella non si caricano", rotto);
        }
    }
}
