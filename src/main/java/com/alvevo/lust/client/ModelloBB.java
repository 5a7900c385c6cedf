package com.alvevo.lust.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Modello a gruppi d'ossa letto da JSON: ogni gruppo ha un perno, una rotazione
 * di riposo, i suoi cubi e i figli. Si disegna con le pose date osso per osso e,
 * se serve, compare a voxel.
 *
 * <pre>
 * { "texture": [w, h],
 *   "radice": { "nome": "...", "perno": [x, y, z], "rotazione": [x, y, z],
 *               "cubi": [ { "origine": [x, y, z], "misura": [w, h, d], "uv": [u, v], "gonfia": g } ],
 *               "punta": [x, y, z],
 *               "figli": [ ...altri gruppi... ] } }
 * </pre>
 * Coordinate in pixel del modello, Y in alto, tutte assolute (non relative al padre);
 * gradi; "rotazione", "cubi", "gonfia", "punta" e "figli" si possono omettere.
 */
public final class ModelloBB {

    /** Lato dei voxel della comparsa, in pixel del modello. */
    public static float latoVoxel = 1f;

    /**
     * Se non è null, riceve durante il disegno il nome e la posizione (dopo la posa) delle
     * punte dei gruppi che ne hanno una.
     */
    public static BiConsumer<String, Vector3f> punte;

    /** Fascia di comparsa velata di bianco: i voxel appena spuntati. */
    private static final float FRESCHI = 0.25f;
    /** Di quanto il velo sta sopra i voxel, per non combaciare con loro. */
    private static final float VELO = 0.04f;

    /** Rotazione (o spostamento) di un osso, tre valori; null = quella di riposo. */
    @FunctionalInterface
    public interface Animazione {
        float[] di(String osso);
    }

    /** Un valore per osso: quanto è comparso (da 0 a 1), o di quanto si allunga. */
    @FunctionalInterface
    public interface Comparsa {
        float di(String osso);
    }

    public record Cubo(float[] origine, float[] misura, float[] uv, float gonfia) {}

    public record Gruppo(String nome, float[] perno, float[] rotazione, List<Cubo> cubi,
                         float[] punta, List<Gruppo> figli) {}

    private ModelloBB() {}

    // ===================================================================================
    // Lettura
    // ===================================================================================

    /** Il JSON di una risorsa del client. */
    public static JsonElement leggi(ResourceLocation dove) throws IOException {
        try (InputStream in = Minecraft.getInstance().getResourceManager().open(dove)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    /** Un gruppo e, ricorsivamente, i suoi figli. Un campo obbligatorio che manca fa eccezione. */
    public static Gruppo gruppo(JsonObject o) {
        List<Cubo> cubi = new ArrayList<>();
        if (o.has("cubi")) {
            for (JsonElement e : o.getAsJsonArray("cubi")) {
                JsonObject c = e.getAsJsonObject();
                cubi.add(new Cubo(vettore(c.getAsJsonArray("origine")), vettore(c.getAsJsonArray("misura")),
                        vettore(c.getAsJsonArray("uv")), c.has("gonfia") ? c.get("gonfia").getAsFloat() : 0f));
            }
        }
        List<Gruppo> figli = new ArrayList<>();
        if (o.has("figli")) {
            for (JsonElement e : o.getAsJsonArray("figli")) figli.add(gruppo(e.getAsJsonObject()));
        }
        return new Gruppo(o.get("nome").getAsString(), vettore(o.getAsJsonArray("perno")),
                o.has("rotazione") ? vettore(o.getAsJsonArray("rotazione")) : new float[3],
                List.copyOf(cubi), o.has("punta") ? vettore(o.getAsJsonArray("punta")) : null,
                List.copyOf(figli));
    }

    /** Un array di numeri. */
    public static float[] vettore(JsonArray a) {
        float[] v = new float[a.size()];
        for (int i = 0; i < v.length; i++) v[i] = a.get(i).getAsFloat();
        return v;
    }

    /** Vero se qualche osso è a metà comparsa: allora serve il velo. */
    public static boolean aMeta(Gruppo g, Comparsa comparsa) {
        if (comparsa == null || g == null) return false;
        float c = comparsa.di(g.nome());
        if (c > 0f && c < 1f && !g.cubi().isEmpty()) return true;
        for (Gruppo f : g.figli()) if (aMeta(f, comparsa)) return true;
        return false;
    }

    // ===================================================================================
    // Disegno
    // ===================================================================================

    /** Tutto comparso, niente stiro, la passata con la texture. */
    public static void disegna(PoseStack pose, VertexConsumer buffer, int luce, int overlay, Gruppo radice,
                               Animazione rotazioni, Animazione posizioni, Comparsa comparsa,
                               float texW, float texH) {
        disegna(pose, buffer, luce, overlay, radice, rotazioni, posizioni, comparsa, null, 0, texW, texH);
    }

    /**
     * Disegna il modello. {@code comparsa} null = tutto visibile; {@code scala} null = nessun
     * allungamento. Passo 0 disegna i voxel comparsi con la texture; passo 1 soltanto il velo
     * sopra quelli appena spuntati (con la texture bianca).
     */
    public static void disegna(PoseStack pose, VertexConsumer buffer, int luce, int overlay, Gruppo radice,
                               Animazione rotazioni, Animazione posizioni, Comparsa comparsa,
                               Comparsa scala, int passo, float texW, float texH) {
        if (radice == null) return;
        Tratto t = new Tratto(buffer, luce, overlay, rotazioni, posizioni, comparsa, scala, passo,
                Math.max(1f, texW), Math.max(1f, texH), Math.max(0.01f, latoVoxel));
        gruppo(pose, t, radice);
    }

    /** Tutto ciò che resta uguale per un disegno intero. */
    private record Tratto(VertexConsumer buffer, int luce, int overlay, Animazione rotazioni,
                          Animazione posizioni, Comparsa comparsa, Comparsa scala, int passo,
                          float texW, float texH, float lato) {}

    private static void gruppo(PoseStack pose, Tratto t, Gruppo g) {
        float[] p = g.perno();
        float[] sposta = t.posizioni() == null ? null : t.posizioni().di(g.nome());
        float[] gira = t.rotazioni() == null ? null : t.rotazioni().di(g.nome());
        float k = t.scala() == null ? 1f : t.scala().di(g.nome());
        float c = t.comparsa() == null ? 1f : t.comparsa().di(g.nome());

        pose.pushPose();
        if (sposta != null) pose.translate(sposta[0], sposta[1], sposta[2]);
        pose.translate(p[0], p[1], p[2]);
        // The animated rotation adds to the rest one; both are degrees, applied Z, then Y, then X.
        float rx = g.rotazione()[0] + (gira == null ? 0f : gira[0]);
        float ry = g.rotazione()[1] + (gira == null ? 0f : gira[1]);
        float rz = g.rotazione()[2] + (gira == null ? 0f : gira[2]);
        if (rx != 0f || ry != 0f || rz != 0f) {
            pose.mulPose(new Quaternionf().rotationZYX((float) Math.toRadians(rz),
                    (float) Math.toRadians(ry), (float) Math.toRadians(rx)));
        }

        // I cubi propri si allungano di k attorno al perno.
        pose.pushPose();
        pose.scale(k, k, k);
        pose.translate(-p[0], -p[1], -p[2]);
        if (c > 0f) {
            for (int i = 0; i < g.cubi().size(); i++) cubo(pose, t, g, i, c);
            if (punte != null && g.punta() != null) {
                float[] q = g.punta();
                punte.accept(g.nome(), pose.last().pose().transformPosition(new Vector3f(q[0], q[1], q[2])));
            }
        }
        pose.popPose();

        // The scale is not inherited: a child's pivot is only pushed out as if this bone were k
        // times longer, so a chain of bones stretched by k gets k times longer overall.
        for (Gruppo f : g.figli()) {
            pose.pushPose();
            float[] q = f.perno();
            pose.translate((q[0] - p[0]) * (k - 1f), (q[1] - p[1]) * (k - 1f), (q[2] - p[2]) * (k - 1f));
            pose.translate(-p[0], -p[1], -p[2]);
            gruppo(pose, t, f);
            pose.popPose();
        }
        pose.popPose();
    }

    /** Un cubo: intero se tutto comparso, altrimenti voxel per voxel. */
    private static void cubo(PoseStack pose, Tratto t, Gruppo g, int indice, float c) {
        Cubo cubo = g.cubi().get(indice);
        Matrix4f m = pose.last().pose();
        Matrix3f n = pose.last().normal();
        float[] o = cubo.origine(), s = cubo.misura();
        if (c >= 1f) {
            // Whole: one box in the texture pass, no veil.
            if (t.passo() == 0) box(t, m, n, cubo, o[0], o[1], o[2], o[0] + s[0], o[1] + s[1], o[2] + s[2], cubo.gonfia());
            return;
        }
        int nx = Math.max(1, (int) Math.ceil(s[0] / t.lato()));
        int ny = Math.max(1, (int) Math.ceil(s[1] / t.lato()));
        int nz = Math.max(1, (int) Math.ceil(s[2] / t.lato()));
        int seme = g.nome().hashCode() * 31 + indice;
        for (int i = 0; i < nx; i++) for (int j = 0; j < ny; j++) for (int l = 0; l < nz; l++) {
            // Each voxel has its own fixed threshold: it shows once c passes it, and wears the
            // veil while c is still within FRESCHI of it.
            float soglia = hash(seme, i, j, l);
            boolean visto = t.passo() == 0 ? soglia < c : soglia < c && soglia >= c - FRESCHI;
            if (!visto) continue;
            float x0 = o[0] + i * t.lato(), y0 = o[1] + j * t.lato(), z0 = o[2] + l * t.lato();
            box(t, m, n, cubo, x0, y0, z0,
                    Math.min(x0 + t.lato(), o[0] + s[0]), Math.min(y0 + t.lato(), o[1] + s[1]),
                    Math.min(z0 + t.lato(), o[2] + s[2]), cubo.gonfia() + (t.passo() == 0 ? 0f : VELO));
        }
    }

    /**
     * Una scatola dentro al cubo, con la parte della texture che le spetta secondo lo schema a
     * scatola: sopra e sotto in alto, poi -x, davanti (-z), +x e dietro.
     */
    private static void box(Tratto t, Matrix4f m, Matrix3f n, Cubo cubo,
                            float x0, float y0, float z0, float x1, float y1, float z1, float g) {
        float[] o = cubo.origine(), s = cubo.misura();
        float u = cubo.uv()[0], v = cubo.uv()[1];
        float w = s[0], h = s[1], d = s[2];
        // Fractions of the cube the box spans, for the texture.
        float fx0 = frazione(x0, o[0], w), fx1 = frazione(x1, o[0], w);
        float fy0 = frazione(y0, o[1], h), fy1 = frazione(y1, o[1], h);
        float fz0 = frazione(z0, o[2], d), fz1 = frazione(z1, o[2], d);
        x0 -= g; y0 -= g; z0 -= g; x1 += g; y1 += g; z1 += g;
        float[] sopra = {u + d, v, u + d + w, v + d};
        float[] sotto = {u + d + w, v, u + d + 2 * w, v + d};
        float[] ovest = {u, v + d, u + d, v + d + h};
        float[] fronte = {u + d, v + d, u + d + w, v + d + h};
        float[] est = {u + d + w, v + d, u + 2 * d + w, v + d + h};
        float[] retro = {u + 2 * d + w, v + d, u + 2 * d + 2 * w, v + d + h};
        // Each corner: x, y, z, then its place across and down the face rectangle.
        faccia(t, m, n, 0, 0, -1, fronte,
                x0, y1, z0, fx0, 1 - fy1, x1, y1, z0, fx1, 1 - fy1, x1, y0, z0, fx1, 1 - fy0, x0, y0, z0, fx0, 1 - fy0);
        faccia(t, m, n, 0, 0, 1, retro,
                x1, y1, z1, 1 - fx1, 1 - fy1, x0, y1, z1, 1 - fx0, 1 - fy1, x0, y0, z1, 1 - fx0, 1 - fy0, x1, y0, z1, 1 - fx1, 1 - fy0);
        faccia(t, m, n, -1, 0, 0, ovest,
                x0, y1, z1, 1 - fz1, 1 - fy1, x0, y1, z0, 1 - fz0, 1 - fy1, x0, y0, z0, 1 - fz0, 1 - fy0, x0, y0, z1, 1 - fz1, 1 - fy0);
        faccia(t, m, n, 1, 0, 0, est,
                x1, y1, z0, fz0, 1 - fy1, x1, y1, z1, fz1, 1 - fy1, x1, y0, z1, fz1, 1 - fy0, x1, y0, z0, fz0, 1 - fy0);
        faccia(t, m, n, 0, 1, 0, sopra,
                x0, y1, z1, fx0, fz1, x1, y1, z1, fx1, fz1, x1, y1, z0, fx1, fz0, x0, y1, z0, fx0, fz0);
        faccia(t, m, n, 0, -1, 0, sotto,
                x0, y0, z0, fx0, fz0, x1, y0, z0, fx1, fz0, x1, y0, z1, fx1, fz1, x0, y0, z1, fx0, fz1);
    }

    private static float frazione(float x, float da, float lungo) {
        return lungo <= 0f ? 0f : (x - da) / lungo;
    }

    /** Quattro vertici, cinque numeri ciascuno (x, y, z e la posizione nel rettangolo uv). */
    private static void faccia(Tratto t, Matrix4f m, Matrix3f n, float nx, float ny, float nz,
                               float[] uv, float... q) {
        Vector3f punto = new Vector3f();
        for (int k = 0; k < 20; k += 5) {
            m.transformPosition(q[k], q[k + 1], q[k + 2], punto);
            t.buffer().addVertex(punto.x, punto.y, punto.z)
                    .setColor(255, 255, 255, 255)
                    .setUv((uv[0] + q[k + 3] * (uv[2] - uv[0])) / t.texW(),
                            (uv[1] + q[k + 4] * (uv[3] - uv[1])) / t.texH())
                    .setOverlay(t.overlay())
                    .setLight(t.luce());
            Normals.set(t.buffer(), n, nx, ny, nz);
        }
    }

    /** Deterministico in [0, 1): lo stesso voxel ha sempre la stessa soglia. */
    private static float hash(int seme, int i, int j, int l) {
        int h = seme * 374761393 + i * 668265263 + j * 1103515245 + l * 1274126177;
        h ^= h >>> 13;
        h *= 1540483477;
        h ^= h >>> 15;
        return (h & 0xFFFF) / 65536f;
    }
}
