/*
 * Draws short white wind streaks in world space while the local player flies fast. On each
 * AFTER_PARTICLES pass, onRender spawns a few streaks ahead of the eyes when ClientWings reports
 * flight and speed exceeds DA, drops streaks older than VITA ticks, then draws each remaining one
 * as a two-vertex line that slides against the flight direction and fades with age. RIGHE is
 * static state kept across frames; forget() empties it.
 */
package com.alvevo.lust.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Le linee del vento. Quando si vola abbastanza forte, davanti alla faccia passano dei tratti sottili
 * che sfilano nella direzione opposta al volo.
 */
@EventBusSubscriber(modid = "reauthlust", value = Dist.CLIENT)
public final class SpeedLines {

    /** Velocità sopra la quale le linee nascono. */
    private static final double DA = 1.20;
    /**
     * Upper bound on live streaks; spawning runs once per rendered frame rather than per tick, so
     * this cap is what bounds the list.
     */
    private static final int QUANTE = 90;
    private static final int VITA = 7;
    private static final double RAGGIO = 3.5;

    private record Riga(Vec3 da, Vec3 verso, int nata) {
    }

    private static final List<Riga> RIGHE = new ArrayList<>();
    private static final RandomSource CASO = RandomSource.create();

    private SpeedLines() {
    }

    /** I tratti si disegnano come linee nel mondo, dopo le particelle. */
    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        var mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            return;
        }

        Vec3 moto = mc.player.getDeltaMovement();
        double veloce = moto.length();
        boolean vola = ClientWings.inVolo(mc.player.getUUID());
        int ora = mc.player.tickCount;

        // Si nasce davanti, oltre la faccia.
        if (vola && veloce > DA && !mc.isPaused()) {
            // Worked example: speed 2.4 gives (2.4 - 1.2) / 2.4 = 0.5, so nuove = 1 + (int) 1.5 =
            // 2; any speed of 3.6 or more saturates at 1 and spawns 4 per frame.
            double forza = Mth.clamp((veloce - DA) / 2.40D, 0.0D, 1.0D);
            int nuove = 1 + (int) (forza * 3);
            Vec3 direzione = moto.normalize();
            // The cap is checked on every iteration, so a burst stops as soon as QUANTE is
            // reached.
            for (int i = 0; i < nuove && RIGHE.size() < QUANTE; i++) {
                // Su un cerchio attorno alla linea di volo: ogni cosa arriva da davanti
                // ma da punti diversi.
                Vec3 lato = perpendicolare(direzione, CASO.nextFloat() * Mth.TWO_PI);
                // Offset from the flight axis ranges from 1.2 to 4.7 blocks, which keeps streaks
                // away from the line of sight itself.
                double distanza = 1.2 + CASO.nextDouble() * RAGGIO;
                Vec3 da = mc.player.getEyePosition()
                        .add(direzione.scale(4.0 + CASO.nextDouble() * 12.0))
                        .add(lato.scale(distanza));
                // verso is the per-tick displacement, 1.5 to 5.5 blocks against the flight
                // direction; it also sets the drawn segment's length.
                RIGHE.add(new Riga(da, direzione.scale(-(1.5 + forza * 4.0)), ora));
            }
        }

        // Age uses the player's tickCount, so a streak survives ages 0 through 7; at age 7 vivo is
        // 0 and alpha reaches 0.
        RIGHE.removeIf(riga -> ora - riga.nata() > VITA);
        if (RIGHE.isEmpty()) {
            return;
        }

        Vec3 occhio = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Vertices are in absolute world coordinates, so the pose is shifted by the camera
        // position to make them camera-relative.
        pose.translate(-occhio.x, -occhio.y, -occhio.z);
        Matrix4f m = pose.last().pose();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer righe = buffers.getBuffer(RenderType.lines());

        for (Riga riga : RIGHE) {
            float vivo = 1.0F - (ora - riga.nata()) / (float) VITA;
            // The start point advances one verso per tick of age, and b lies one more verso ahead,
            // so faster streaks are both quicker and longer.
            Vec3 a = riga.da().add(riga.verso().scale(ora - riga.nata()));
            Vec3 b = a.add(riga.verso());
            // Sbiadisce man mano che invecchia.
            int alfa = (int) (vivo * 160);
            righe.addVertex(m, (float) a.x, (float) a.y, (float) a.z).setColor(255, 255, 255, alfa);
            Normals.set(righe, pose.last().normal(), 0.0F, 1.0F, 0.0F);
            righe.addVertex(m, (float) b.x, (float) b.y, (float) b.z).setColor(255, 255, 255, alfa);
            Normals.set(righe, pose.last().normal(), 0.0F, 1.0F, 0.0F);
        }
        pose.popPose();
        // lines() non si flusha da solo
        buffers.endBatch(RenderType.lines());
    }

    /** Un vettore qualsiasi perpendicolare all'asse, ruotato dell'angolo dato. */
    private static Vec3 perpendicolare(Vec3 asse, float angolo) {
        Vector3f a = new Vector3f((float) asse.x, (float) asse.y, (float) asse.z);
        // The reference axis switches to X when the direction is near vertical, because a cross
        // product with a nearly parallel Y would be close to zero and normalize badly.
        Vector3f uno = Math.abs(a.y) < 0.9F ? new Vector3f(0.0F, 1.0F, 0.0F) : new Vector3f(1.0F, 0.0F, 0.0F);
        Vector3f x = new Vector3f(uno).cross(a).normalize();
        Vector3f y = new Vector3f(a).cross(x).normalize();
        Vector3f fuori = new Vector3f(x).mul(Mth.cos(angolo)).add(new Vector3f(y).mul(Mth.sin(angolo)));
        return new Vec3(fuori.x, fuori.y, fuori.z);
    }

    /**
     * Drops every pending streak at once.
     */
    public static void forget() {
        RIGHE.clear();
    }
}
