package com.alvevo.lust.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.alvevo.lust.Topi;
import com.alvevo.lust.entity.TopoEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * I topi lato client: il topo legato, fatto di scatolette colorate, che ogni tanto
 * si alza sulle zampe dietro e rinasce gonfio di carne viva; e lo sciame che
 * corre verso il punto dove la padrona si rimonta.
 */
@EventBusSubscriber(modid = "reauthlust", value = Dist.CLIENT)
public final class ClientTopi {
    private static final ResourceLocation BIANCO =
            ResourceLocation.fromNamespaceAndPath("reauthcore", "textures/misc/voxel_white.png");

    private static final int PELO = 0x6B5E55;
    private static final int ROSA = 0xD89A9A;
    private static final int OCCHIO = 0x111111;
    /** Il colore della carne viva, come sui tagli. */
    private static final int CARNE_VIVA = 0x8E24C8;

    /** Quanto dura un'alzata sulle zampe dietro, in tick, e quanto ci mette a salire o scendere. */
    private static final int ALZATA = 30;
    private static final float SALE = 5f;
    /** Tick in cui il topo rinato torna dalla carne al pelo. */
    private static final float RINASCE = 20f;

    /** Topi in uno sciame, e quanto lontano partono. */
    private static final int TOPI = 16;
    private static final float LONTANO = 5f;

    /** Uno sciame in corso: dove arriva e da quando. */
    private record Sciame(Vec3 dove, long da) {}

    /** Per id della giocatrice: un suo viaggio alla volta. */
    private static final Map<Integer, Sciame> SCIAMI = new HashMap<>();

    private ClientTopi() {}

    /** Lo sciame parte verso dove lei arriva. */
    public static void sciame(int lei, Vec3 dove) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        SCIAMI.put(lei, new Sciame(dove, level.getGameTime()));
    }

    /** All'uscita dal mondo gli sciami si dimenticano. */
    public static void dimentica() {
        SCIAMI.clear();
    }

    // ===================================================================================
    // Il render del topo
    // ===================================================================================

    public static final class Renderer extends EntityRenderer<TopoEntity> {
        public Renderer(EntityRendererProvider.Context ctx) {
            super(ctx);
            this.shadowRadius = 0.25F;
        }

        @Override
        public ResourceLocation getTextureLocation(TopoEntity topo) {
            return BIANCO;
        }

        @Override
        public void render(TopoEntity topo, float yaw, float partial, PoseStack pose,
                           MultiBufferSource buffers, int luce) {
            float tempo = topo.tickCount + partial;
            float moto = Mth.clamp(topo.walkAnimation.speed(partial), 0f, 1f);
            alzate(topo, moto);
            // Rearing rises over SALE ticks, holds, and comes down over the last SALE ticks.
            float e = tempo - topo.alzatoAl;
            float alzata = e < 0 || e > ALZATA ? 0f : Mth.clamp(Math.min(e, ALZATA - e) / SALE, 0f, 1f);
            // Right after a rebirth (rinatoAl >= 0) the rat swells back from a third of its size.
            float rinato = topo.rinatoAl < 0 ? 1f : Mth.clamp((tempo - topo.rinatoAl) / RINASCE, 0f, 1f);

            pose.pushPose();
            pose.mulPose(Axis.YP.rotationDegrees(180f - Mth.rotLerp(partial, topo.yBodyRotO, topo.yBodyRot)));
            float s = 0.33f + 0.67f * rinato;
            pose.scale(s, s, s);
            VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(BIANCO));
            disegna(pose, vc, luce, LivingEntityRenderer.getOverlayCoords(topo, 0f),
                    topo.walkAnimation.position(partial), moto, alzata, tempo + topo.getId() * 7, 1f - rinato);
            pose.popPose();
            super.render(topo, yaw, partial, pose, buffers, luce);
        }
    }

    /** Decide quando il topo si alza: solo da fermo, poi aspetta da 6 a 18 secondi. */
    private static void alzate(TopoEntity topo, float moto) {
        int t = topo.tickCount;
        if (t < topo.prossimaAlzata || t - topo.alzatoAl <= ALZATA) return;
        if (moto < 0.05f) topo.alzatoAl = t;
        // A moving rat just puts it off; the wait differs per rat and per time.
        topo.prossimaAlzata = t + 120 + Math.floorMod(topo.getId() * 7919 + t * 31, 240);
    }

    /**
     * Il topo, muso verso -z, in blocchi. {@code passo} è la fase delle zampe, {@code moto}
     * quanto corre, {@code alzata} quanto sta ritto, {@code carne} quanto è ancora carne viva.
     */
    private static void disegna(PoseStack pose, VertexConsumer vc, int luce, int overlay,
                                float passo, float moto, float alzata, float tempo, float carne) {
        int pelo = mescola(PELO, CARNE_VIVA, carne);
        int rosa = mescola(ROSA, CARNE_VIVA, carne);
        // Zampe: davanti e dietro si muovono in opposizione.
        float oscilla = Mth.cos(passo * 1.6f) * 0.05f * moto;
        box(pose, vc, luce, overlay, rosa, -0.08f, 0f, -0.13f + oscilla, -0.04f, 0.07f, -0.09f + oscilla);
        box(pose, vc, luce, overlay, rosa, 0.04f, 0f, -0.13f - oscilla, 0.08f, 0.07f, -0.09f - oscilla);

        pose.pushPose();
        // Ritto: tutto ruota attorno alle zampe dietro, muso in alto.
        pose.translate(0f, 0.04f, 0.12f);
        pose.mulPose(Axis.XP.rotationDegrees(55f * alzata));
        pose.translate(0f, -0.04f, -0.12f);
        box(pose, vc, luce, overlay, rosa, -0.08f, 0f, 0.09f - oscilla, -0.04f, 0.07f, 0.13f - oscilla);
        box(pose, vc, luce, overlay, rosa, 0.04f, 0f, 0.09f + oscilla, 0.08f, 0.07f, 0.13f + oscilla);
        box(pose, vc, luce, overlay, pelo, -0.1f, 0.05f, -0.16f, 0.1f, 0.21f, 0.16f);
        box(pose, vc, luce, overlay, pelo, -0.07f, 0.08f, -0.28f, 0.07f, 0.2f, -0.16f);
        box(pose, vc, luce, overlay, rosa, -0.03f, 0.09f, -0.33f, 0.03f, 0.14f, -0.28f);
        box(pose, vc, luce, overlay, rosa, -0.08f, 0.19f, -0.22f, -0.03f, 0.25f, -0.2f);
        box(pose, vc, luce, overlay, rosa, 0.03f, 0.19f, -0.22f, 0.08f, 0.25f, -0.2f);
        box(pose, vc, luce, overlay, OCCHIO, -0.072f, 0.15f, -0.26f, -0.05f, 0.175f, -0.235f);
        box(pose, vc, luce, overlay, OCCHIO, 0.05f, 0.15f, -0.26f, 0.072f, 0.175f, -0.235f);
        // La coda: quattro pezzi, ognuno piegato un po' di più, che ondeggiano.
        pose.translate(0f, 0.1f, 0.16f);
        for (int i = 0; i < 4; i++) {
            pose.mulPose(Axis.YP.rotationDegrees(Mth.sin(tempo * 0.25f - i * 0.9f) * (12f + 20f * moto)));
            pose.mulPose(Axis.XP.rotationDegrees(i == 0 ? 18f : -6f));
            box(pose, vc, luce, overlay, rosa, -0.015f, -0.015f, 0f, 0.015f, 0.015f, 0.1f);
            pose.translate(0f, 0f, 0.1f);
        }
        pose.popPose();
    }

    private static int mescola(int a, int b, float f) {
        int r = (int) Mth.lerp(f, (a >> 16) & 0xFF, (b >> 16) & 0xFF);
        int g = (int) Mth.lerp(f, (a >> 8) & 0xFF, (b >> 8) & 0xFF);
        int bl = (int) Mth.lerp(f, a & 0xFF, b & 0xFF);
        return r << 16 | g << 8 | bl;
    }

    /** Una scatola piena di un colore, sei facce. */
    private static void box(PoseStack pose, VertexConsumer c, int luce, int overlay, int colore,
                            float x0, float y0, float z0, float x1, float y1, float z1) {
        Matrix4f m = pose.last().pose();
        Matrix3f n = pose.last().normal();
        int r = (colore >> 16) & 0xFF, g = (colore >> 8) & 0xFF, b = colore & 0xFF;
        int[] col = {r, g, b, luce, overlay};
        faccia(c, m, n, col, -1, 0, 0, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
        faccia(c, m, n, col, 1, 0, 0, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1);
        faccia(c, m, n, col, 0, -1, 0, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
        faccia(c, m, n, col, 0, 1, 0, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0);
        faccia(c, m, n, col, 0, 0, -1, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0);
        faccia(c, m, n, col, 0, 0, 1, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
    }

    /** col: rosso, verde, blu, luce, overlay. UV al centro della texture bianca. */
    private static void faccia(VertexConsumer c, Matrix4f m, Matrix3f n, int[] col,
                               float nx, float ny, float nz, float... p) {
        Vector3f punto = new Vector3f();
        for (int k = 0; k < 12; k += 3) {
            m.transformPosition(p[k], p[k + 1], p[k + 2], punto);
            c.addVertex(punto.x, punto.y, punto.z)
                    .setColor(col[0], col[1], col[2], 255)
                    .setUv(0.5f, 0.5f)
                    .setOverlay(col[4])
                    .setLight(col[3]);
            Normals.set(c, n, nx, ny, nz);
        }
    }

    // ===================================================================================
    // Lo sciame
    // ===================================================================================

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || SCIAMI.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            SCIAMI.clear();
            return;
        }
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        long ora = mc.level.getGameTime();
        // A swarm is over once the body starts to rebuild: the rats have gone into it.
        SCIAMI.values().removeIf(s -> ora - s.da() > Topi.ARRIVANO || ora < s.da());
        if (SCIAMI.isEmpty()) return;
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(BIANCO));
        for (Sciame s : SCIAMI.values()) {
            float t = ora - s.da() + partial;
            int luce = luce(mc.level, s.dove());
            for (int k = 0; k < TOPI; k++) {
                // Each rat leaves within the first 10 ticks from its own point on a ring and
                // reaches the centre between tick 30 and ARRIVANO.
                float parte = 10f * ClientDrago.hash(k, 1);
                float arriva = 30f + (Topi.ARRIVANO - 30f) * ClientDrago.hash(k, 2);
                float p = (t - parte) / (arriva - parte);
                if (p < 0f || p >= 1f) continue;
                float ang = ClientDrago.hash(k, 3) * 6.2831855f;
                float r = (LONTANO + 4f * ClientDrago.hash(k, 4)) * (1f - p);
                // A little weave sideways while running.
                float zig = Mth.sin(t * 0.9f + k) * 0.25f * (1f - p);
                double x = s.dove().x + Mth.cos(ang) * r - Mth.sin(ang) * zig;
                double z = s.dove().z + Mth.sin(ang) * r + Mth.cos(ang) * zig;
                pose.pushPose();
                pose.translate(x - cam.x, s.dove().y - cam.y, z - cam.z);
                // Facing the centre: turned so that the nose (-z) points back along the ring.
                pose.mulPose(Axis.YP.rotationDegrees(90f - (float) Math.toDegrees(ang)));
                float taglia = 0.7f + 0.4f * ClientDrago.hash(k, 5);
                pose.scale(taglia, taglia, taglia);
                disegna(pose, vc, luce, OverlayTexture.NO_OVERLAY, t * 1.2f + k, 1f, 0f, t + k * 5, 0f);
                pose.popPose();
            }
        }
        buffers.endBatch(RenderType.entityCutoutNoCull(BIANCO));
    }

    private static int luce(ClientLevel level, Vec3 dove) {
        BlockPos p = BlockPos.containing(dove.x, dove.y + 0.2, dove.z);
        return LightTexture.pack(level.getBrightness(LightLayer.BLOCK, p), level.getBrightness(LightLayer.SKY, p));
    }
}
