/*
 * Draws each debris entity as one small cuboid textured with a patch of its block's particle
 * sprite, tinted by the block colour and faded by sfuma. The pezzo value selects both the
 * half-extents from FORME and the sprite patch, and a spin angle scaled by current speed rotates
 * the cuboid. render computes every per-fragment value once, then faccia writes four vertices per
 * face through FastTris.put for each of the six faces.
 */
package com.alvevo.lust.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.alvevo.authcore.client.FastTris;
import com.alvevo.lust.entity.DetritoEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Un frammento di blocco spezzato.
 *
 * <p>Non c'e' modello: si disegna un cubetto piccolo con la texture di quel
 * blocco e lo si fa roteare mentre si muove.
 */
public final class DetritoRenderer extends EntityRenderer<DetritoEntity> {

    /** {@code 0.25 m}: un quarto del blocco, come le particelle. */
    private static final float MORSO = 0.25F;

    /** Mezze misure (x, y, z) delle forme dei frammenti. */
    private static final float[][] FORME = {
            {0.11F, 0.06F, 0.09F},
            {0.07F, 0.07F, 0.13F},
            {0.13F, 0.04F, 0.07F},
            {0.05F, 0.10F, 0.06F},
            {0.09F, 0.08F, 0.05F},
    };

    public DetritoRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public ResourceLocation getTextureLocation(DetritoEntity detrito) {
        return TextureAtlas.LOCATION_BLOCKS;
    }

    @Override
    public void render(DetritoEntity detrito, float yaw, float pt, PoseStack pose,
                       MultiBufferSource buffers, int luce) {
        // sfuma gives the fragment's visibility for this partial tick, and zero or less means
        // nothing is emitted.
        final float vivo = detrito.sfuma(pt);
        if (vivo <= 0.0F) {
            return;
        }

        final TextureAtlasSprite sprite = Minecraft.getInstance().getBlockRenderer()
                .getBlockModel(detrito.blocco()).getParticleIcon();

        // floorMod keeps the index within the five shapes even for a negative pezzo; for example,
        // -1 picks the last shape.
        final float[] mezzi = FORME[Math.floorMod(detrito.pezzo(), FORME.length)];
        // Gira solo se si muove: fermo, la rotazione si annulla.
        final float giro = (detrito.getId() * 40 + detrito.tickCount + pt) * 6.0F
                * (float) Math.min(1.0, detrito.getDeltaMovement().length() * 4.0);
        // The spin factor is min(1, speed times 4), so a speed of 0.25 blocks per tick or more
        // spins at the full rate and a resting fragment does not spin. The id terms give each
        // fragment a different angle.
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(giro + detrito.getId() * 30));
        pose.mulPose(Axis.XP.rotationDegrees(giro * 0.7F));

        final VertexConsumer consumer = buffers.getBuffer(
                RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS));

        // Una zona diversa della texture del blocco per ogni frammento.
        final float u0 = sprite.getU(Math.floorMod(detrito.pezzo(), 4) * 0.25F);
        // The sprite is split into a 4 by 4 grid: pezzo 6 gives column 6 mod 4 = 2 (u from 0.5 to
        // 0.75) and row 6/4 = 1 (v from 0.25 to 0.5).
        final float v0 = sprite.getV(Math.floorMod(detrito.pezzo() / 4, 4) * 0.25F);
        final float u1 = sprite.getU(Math.floorMod(detrito.pezzo(), 4) * 0.25F + 0.25F);
        final float v1 = sprite.getV(Math.floorMod(detrito.pezzo() / 4, 4) * 0.25F + 0.25F);

        final int alfa = (int) (vivo * 255.0F);
        final int tinta = Minecraft.getInstance().getBlockColors().getColor(
                detrito.blocco(), detrito.level(), detrito.blockPosition(), 0);
        // A colour of -1 means the block has no tint, so the channels stay at 255; otherwise the
        // packed RGB is split into bytes.
        final int rosso = tinta == -1 ? 255 : (tinta >> 16) & 0xFF;
        final int verde = tinta == -1 ? 255 : (tinta >> 8) & 0xFF;
        final int blu = tinta == -1 ? 255 : tinta & 0xFF;

        final Matrix4f m = pose.last().pose();
        final Matrix3f n = pose.last().normal();

        // Un cuboide solo, sei facce.
        final float x = mezzi[0];
        final float y = mezzi[1];
        final float z = mezzi[2];
        final int[] c = {rosso, verde, blu, alfa};
        // Each call passes the face normal, then four corners as x, y, z triples.
        faccia(consumer, m, n, luce, c, u0, v0, u1, v1, 0, 0, -1, -x, -y, -z, x, -y, -z, x, y, -z, -x, y, -z);
        faccia(consumer, m, n, luce, c, u0, v0, u1, v1, 0, 0, 1, x, -y, z, -x, -y, z, -x, y, z, x, y, z);
        faccia(consumer, m, n, luce, c, u0, v0, u1, v1, -1, 0, 0, -x, -y, z, -x, -y, -z, -x, y, -z, -x, y, z);
        faccia(consumer, m, n, luce, c, u0, v0, u1, v1, 1, 0, 0, x, -y, -z, x, -y, z, x, y, z, x, y, -z);
        faccia(consumer, m, n, luce, c, u0, v0, u1, v1, 0, -1, 0, -x, -y, z, x, -y, z, x, -y, -z, -x, -y, -z);
        faccia(consumer, m, n, luce, c, u0, v0, u1, v1, 0, 1, 0, -x, y, -z, x, y, -z, x, y, z, -x, y, z);

        pose.popPose();
    }

    private static void faccia(VertexConsumer c, org.joml.Matrix4f m, org.joml.Matrix3f n,
                               int luce, int[] rgba, float u0, float v0, float u1, float v1,
                               float nx, float ny, float nz, float... p) {
        // Corners one and two take the v1 edge and corners three and four take the v0 edge, so the
        // corner order in each call fixes how the patch is oriented on that face.
        final float[] u = {u0, u1, u1, u0};
        final float[] v = {v1, v1, v0, v0};
        // k walks the twelve corner floats three at a time, while a counts the four corners for
        // the UV arrays.
        for (int k = 0, a = 0; k < 12; k += 3, a++) {
            FastTris.put(c, m, n, p[k], p[k + 1], p[k + 2],
                    rgba[0], rgba[1], rgba[2], rgba[3], u[a], v[a],
                    OverlayTexture.NO_OVERLAY, luce, nx, ny, nz);
        }
    }
}
