package com.alvevo.lust.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

/** Macina un'entità renderizzandola per capire che fattezze ha, e da quello cava una nuvola di punti. */
public final class SonarSilhouette {

    private SonarSilhouette() {}

    /** Punti a quattro a quattro (x, y, z, luce) e un colore per punto. */
    public record Cloud(float[] points, int[] colours) {}

    /** Punti per unità d'area della sagoma. */
    private static final float DENSITY = 90F;
    /** Tetto ai punti di una sagoma. */
    private static final int MOST = 2500;
    /** Colore dei punti quando la skin non si legge. */
    private static final int NO_SKIN = 0x5CEBFF;

    /**
     * Cached by location, including null, so a skin that cannot be read is not retried. Nothing in
     * this class ever removes entries.
     */
    private static final Map<ResourceLocation, NativeImage> SKINS = new HashMap<>();

    public static Cloud of(Entity body) {
        try {
            Minecraft mc = Minecraft.getInstance();
            EntityRenderer<? super Entity> renderer = mc.getEntityRenderDispatcher().getRenderer(body);
            Catcher catcher = new Catcher();
            // Ogni tipo va al catcher: le scritte (nomi sopra la testa) non danno normali, e il
            // catcher tiene solo i vertici che ne hanno, così non fanno sagoma
            MultiBufferSource buffers = type -> catcher;
            // A fresh PoseStack, so the vertices come out relative to the entity's origin;
            // sample() adds the position afterwards. 15728880 is full-bright packed light, which
            // the catcher ignores anyway.
            renderer.render(body, body.getYRot(), 1.0F, new PoseStack(), buffers, 15728880);
            NativeImage skin = skin(mc, renderer.getTextureLocation(body));
            return sample(catcher.quads, skin, body);
        } catch (Throwable guasto) {
            return null;
        }
    }

    /** Sparge punti sui quad, tinti col colore della skin. */
    private static Cloud sample(List<float[]> quads, NativeImage skin, Entity body) {
        // Seeded by the entity's id: the same quads give the same pattern.
        RandomSource random = RandomSource.create(body.getId());
        List<Float> points = new ArrayList<>();
        List<Integer> colours = new ArrayList<>();

        double ox = body.getX(), oy = body.getY(), oz = body.getZ();
        for (float[] q : quads) {
            // [0..4]=v0 [5..9]=v1 [10..14]=v2 [15..19]=v3, ciascuno xyzuv.
            float ax = q[5] - q[0], ay = q[6] - q[1], az = q[7] - q[2];
            float bx = q[15] - q[0], by = q[16] - q[1], bz = q[17] - q[2];
            float cx = ay * bz - az * by, cy = az * bx - ax * bz, cz = ax * by - ay * bx;
            double area = Math.sqrt(cx * cx + cy * cy + cz * cz);

            int many = (int) Math.ceil(area * DENSITY);
            // MOST caps the total across all quads; after the cap, the remaining quads add
            // nothing.
            for (int n = 0; n < many && colours.size() < MOST; n++) {
                float s = random.nextFloat(), t = random.nextFloat();
                float[] at = bilinear(q, s, t);

                int colour = NO_SKIN;
                if (skin != null) {
                    // floorMod wraps u,v back into the texture: u = 1.0 gives px = width, which
                    // becomes 0.
                    int px = Math.floorMod((int) (at[3] * skin.getWidth()), skin.getWidth());
                    int py = Math.floorMod((int) (at[4] * skin.getHeight()), skin.getHeight());
                    int abgr = skin.getPixelRGBA(px, py);
                    // I pixel trasparenti non fanno punto.
                    if ((abgr >>> 24) < 128) continue;
                    // ABGR a RGB.
                    colour = (abgr & 0xFF) << 16 | abgr & 0xFF00 | (abgr >> 16) & 0xFF;
                }

                points.add((float) (ox + at[0]));
                points.add((float) (oy + at[1]));
                points.add((float) (oz + at[2]));
                // Silhouettes always have full light; only the fade dims them.
                points.add(1F);
                colours.add(colour);
            }
        }
        // With no points at all, null is returned and the caller keeps no echo.
        if (colours.isEmpty()) return null;

        float[] flat = new float[points.size()];
        for (int i = 0; i < flat.length; i++) flat[i] = points.get(i);
        int[] tint = new int[colours.size()];
        for (int i = 0; i < tint.length; i++) tint[i] = colours.get(i);
        return new Cloud(flat, tint);
    }

    /** Un punto sul quad, a s e t dati su [0,1], in posizione ed u,v. */
    private static float[] bilinear(float[] q, float s, float t) {
        float[] out = new float[5];
        for (int k = 0; k < 5; k++) {
            float bottom = q[k] + (q[5 + k] - q[k]) * s;
            // The corners go v0→v1 along s at the bottom and v3→v2 at the top, with t running from
            // bottom to top.
            float top = q[15 + k] + (q[10 + k] - q[15 + k]) * s;
            out[k] = bottom + (top - bottom) * t;
        }
        return out;
    }

    private static NativeImage skin(Minecraft mc, ResourceLocation where) {
        if (where == null) return null;
        if (SKINS.containsKey(where)) return SKINS.get(where);
        NativeImage image = null;
        try {
            // Prima come risorsa dei pacchetti di risorse...
            Optional<Resource> resource = mc.getResourceManager().getResource(where);
            if (resource.isPresent()) {
                try (InputStream in = resource.get().open()) {
                    image = NativeImage.read(in);
                }
            } else {
                // ...se no come texture già caricata, per esempio una skin scaricata.
                var texture = mc.getTextureManager().getTexture(where, null);
                if (texture instanceof DynamicTexture dynamic) {
                    image = dynamic.getPixels();
                }
            }
        } catch (Exception unreadable) {
            image = null;
        }
        SKINS.put(where, image);
        return image;
    }

    /** Raccoglie i quad che il renderer dell'entità disegna. */
    private static final class Catcher implements VertexConsumer {
        final List<float[]> quads = new ArrayList<>();
        private float[] quad = new float[20];
        private int corner;
        private float x, y, z, u, v;

        @Override public VertexConsumer addVertex(float x, float y, float z) {
            this.x = x; this.y = y; this.z = z; return this;
        }
        @Override public VertexConsumer setUv(float u, float v) { this.u = u; this.v = v; return this; }
        @Override public VertexConsumer setNormal(float nx, float ny, float nz) {
            // A corner is saved only when setNormal arrives, so vertices without a normal are not
            // collected.
            int at = corner * 5;
            quad[at] = x; quad[at + 1] = y; quad[at + 2] = z; quad[at + 3] = u; quad[at + 4] = v;
            // Every four corners make a quad; the array is replaced because the list keeps the
            // reference.
            if (++corner == 4) { quads.add(quad); quad = new float[20]; corner = 0; }
            return this;
        }
        // Da qui in avanti non interessa niente: la sagoma non si tinge e non si illumina
        @Override public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
        public VertexConsumer setUv1(int u, int v) { return this; }
        public VertexConsumer setUv2(int u, int v) { return this; }
    }
}
