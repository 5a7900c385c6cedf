package com.alvevo.lust.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alvevo.lust.LustMod;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

/**
 * Le animazioni delle ali, lette una volta dal JSON e tenute in memoria. Per ogni animazione, per
 * ogni osso e per ogni canale c'è una lista di fotogrammi che {@link #campiona} interpola.
 */
final class WingsAnimations {

    static final ResourceLocation FILE = ResourceLocation.fromNamespaceAndPath(
            "reauthlust", "shapes/wings_animations.json");

    /** Il rasoio per accorgersi che due tempi sono lo stesso tempo. */
    private static final float EPS = 1 / 1200F;

    /**
     * Un'animazione: durata, se si ripete, e per ogni osso i canali, ciascuno una lista di
     * fotogrammi {@code [tempo, x, y, z, tipo]}.
     */
    record Anim(float length, boolean loop, Map<String, Map<String, float[][]>> bones) {
    }

    /**
     * Codes for the frame's fifth value. Any other code, including the loader's default of 1,
     * falls to the curve path.
     */
    private static final int LINEARE = 0;
    private static final int GRADINO = 2;

    /** Null finché non sono caricate, o se la lettura è fallita. */
    private static Map<String, Anim> caricate;
    /**
     * After one failure get stops retrying until forget clears this flag.
     */
    private static boolean fallite;

    private WingsAnimations() {
    }

    static Anim get(String nome) {
        // Loaded lazily on the first request.
        if (caricate == null && !fallite) {
            carica();
        }
        return caricate == null ? null : caricate.get(nome);
    }

    /**
     * Il valore di un canale al tempo dato.
     *
     * @param osso   l'osso
     * @param canale il canale, con il nome che ha nel JSON
     * @param t      il tempo
     * @return {@code {x, y, z}}, o null se l'osso o il canale non hanno fotogrammi
     */
    static float[] campiona(Anim anim, String osso, String canale, float t) {
        Map<String, float[][]> canali = anim.bones().get(osso);
        float[][] f = canali == null ? null : canali.get(canale);
        if (f == null || f.length == 0) {
            return null;
        }

        // Il fotogramma prima e il prossimo: è tutto ciò di cui si ha bisogno.
        int prima = -1, dopo = -1;
        // This relies on frames sorted by time: prima ends as the last frame before t, dopo as the
        // first after it.
        for (int i = 0; i < f.length; i++) {
            if (Math.abs(f[i][0] - t) < EPS) {
                return valori(f[i]);
            }
            if (f[i][0] < t) {
                prima = i;
            } else if (dopo < 0) {
                dopo = i;
            }
        }
        // Before the first frame, hold it. After the last frame, hold that one.
        if (prima < 0) {
            return valori(f[dopo]);
        }
        if (dopo < 0) {
            return valori(f[prima]);
        }

        float[] a = f[prima];
        float[] b = f[dopo];
        // A step frame holds its value until the next frame.
        if ((int) a[4] == GRADINO) {
            return valori(a);
        }
        // Frames at 0.5 and 1.0 with t 0.75 give alfa 0.5.
        float alfa = (t - a[0]) / Math.max(EPS, b[0] - a[0]);

        // Da lineare a lineare o a gradino: interpolazione diretta.
        if ((int) a[4] == LINEARE && ((int) b[4] == LINEARE || (int) b[4] == GRADINO)) {
            return new float[]{
                    lerp(alfa, a[1], b[1]), lerp(alfa, a[2], b[2]), lerp(alfa, a[3], b[3])};
        }

        // Le altre curve le riempiamo con Catmull-Rom; in un'animazione che si ripete i vicini
        // mancanti si prendono dall'altro capo.
        float[] prev = prima > 0 ? f[prima - 1] : (anim.loop() && f.length >= 3 ? f[f.length - 2] : a);
        float[] next = dopo < f.length - 1 ? f[dopo + 1] : (anim.loop() && f.length >= 3 ? f[1] : b);
        return new float[]{
                catmull(alfa, prev[1], a[1], b[1], next[1]),
                catmull(alfa, prev[2], a[2], b[2], next[2]),
                catmull(alfa, prev[3], a[3], b[3], next[3])};
    }

    private static float[] valori(float[] fotogramma) {
        return new float[]{fotogramma[1], fotogramma[2], fotogramma[3]};
    }

    private static float lerp(float t, float a, float b) {
        return a + (b - a) * t;
    }

    /**
     * Catmull-Rom with tangents at half the neighbour difference; it returns c1 at t = 0 and c2 at
     * t = 1.
     */
    private static float catmull(float t, float c0, float c1, float c2, float c3) {
        float v0 = (c2 - c0) * 0.5F;
        float v1 = (c3 - c1) * 0.5F;
        float t2 = t * t, t3 = t * t2;
        return (2 * c1 - 2 * c2 + v0 + v1) * t3 + (-3 * c1 + 3 * c2 - 2 * v0 - v1) * t2 + v0 * t + c1;
    }

    private static void carica() {
        // Any failure lands in the catch, from a missing file to malformed JSON or a missing key.
        try (InputStream stream = Minecraft.getInstance().getResourceManager().open(FILE)) {
            JsonObject root = JsonParser.parseReader(
                            new InputStreamReader(stream, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            Map<String, Anim> fuori = new HashMap<>();
            for (var voce : root.entrySet()) {
                JsonObject a = voce.getValue().getAsJsonObject();
                Map<String, Map<String, float[][]>> ossa = new HashMap<>();
                for (var osso : a.getAsJsonObject("bones").entrySet()) {
                    Map<String, float[][]> canali = new HashMap<>();
                    for (var canale : osso.getValue().getAsJsonObject().entrySet()) {
                        var lista = canale.getValue().getAsJsonArray();
                        float[][] fotogrammi = new float[lista.size()][];
                        for (int i = 0; i < fotogrammi.length; i++) {
                            var f = lista.get(i).getAsJsonArray();
                            // Senza tipo il fotogramma vale come curva.
                            fotogrammi[i] = new float[]{
                                    f.get(0).getAsFloat(), f.get(1).getAsFloat(),
                                    f.get(2).getAsFloat(), f.get(3).getAsFloat(),
                                    f.size() > 4 ? f.get(4).getAsFloat() : 1.0F};
                        }
                        canali.put(canale.getKey(), fotogrammi);
                    }
                    ossa.put(osso.getKey(), canali);
                }
                fuori.put(voce.getKey(), new Anim(
                        a.get("length").getAsFloat(), a.get("loop").getAsBoolean(), ossa));
            }
            // The map is published only after a full parse, so a half-read set is never visible.
            caricate = fuori;
        } catch (Throwable rotto) {
            fallite = true;
            LustMod.LOGGER.warn("Non si leggono le animazioni delle ali ({}): restano ferme a riposo", FILE, rotto);
        }
    }

    /**
     * The next get reads the file again.
     */
    static void forget() {
        caricate = null;
        fallite = false;
    }
}
