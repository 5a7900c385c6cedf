package com.alvevo.lust.client;

import com.alvevo.lust.Drago;
import com.alvevo.lust.mixin.client.CameraInvoker;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Vector3f;

/**
 * Camera del drago: in prima persona parte dagli occhi del drago, in terza
 * sta piu' indietro in proporzione alla scala; in entrambi i casi si ferma
 * prima dei muri.
 */
@EventBusSubscriber(modid = "reauthlust", value = Dist.CLIENT)
public final class DragoCamera {

    /** Quanto di dietro sta, a scala 1. */
    private static final double INDIETRO = 18.0;
    /** Allargamento del FOV in terza persona. */
    private static final double FOV_F5 = 1.3;

    private DragoCamera() {
    }

    /** Scala della forma del giocatore, 1 se non ce n'e' una valida. */
    private static float scala() {
        final Minecraft mc = Minecraft.getInstance();
        final ClientShapes.Shape forma = mc.player == null ? null : ClientShapes.of(mc.player.getUUID());
        // A missing shape, or a scale of zero or less, counts as 1. The camera distance then never
        // collapses or flips.
        return forma == null || forma.scale() <= 0.0F ? 1.0F : forma.scale();
    }

    @SubscribeEvent
    public static void onCamera(ViewportEvent.ComputeCameraAngles event) {
        final Minecraft mc = Minecraft.getInstance();
        final Camera cam = event.getCamera();
        // This applies only to the camera following the local player, and only while Drago.e holds
        // for that player.
        if (mc.player == null || cam.getEntity() != mc.player
                || !Drago.e(mc.player)) {
            return;
        }

        final float pt = (float) event.getPartialTick();
        if (mc.options.getCameraType().isFirstPerson()) {
            // In prima persona la camera va agli occhi del drago, ma non
            // oltre un muro.
            ((CameraInvoker) cam).lust$setPosition(davantiAlMuro(mc,
                    Drago.occhi(mc.player.getPosition(pt), mc.player.getViewYRot(pt), scala()), pt));
            return;
        }

        final Vector3f avanti = cam.getLookVector();
        final Vec3 da = cam.getPosition();
        // The camera goes straight back from the look direction: at scale 2 that is 36 blocks.
        Vec3 verso = new Vec3(avanti.x(), avanti.y(), avanti.z()).scale(-INDIETRO * scala());

        // Stessa logica del vanilla: se qualcosa sta in mezzo, la
        // telecamera si ferma prima di quel muro.
        final BlockHitResult colpo = mc.level.clip(new ClipContext(da, da.add(verso),
                ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, mc.player));
        if (colpo.getType() != HitResult.Type.MISS) {
            // The camera stops 0.4 short of the hit. The clamp keeps it from passing behind da
            // when the hit is closer than that.
            final double fin = Math.max(0.0, colpo.getLocation().distanceTo(da) - 0.4);
            verso = verso.scale(fin / verso.length());
        }
        ((CameraInvoker) cam).lust$setPosition(da.add(verso));
    }

    /** Porta gli occhi del drago davanti al primo blocco fra gli occhi del giocatore e quelli. */
    private static Vec3 davantiAlMuro(Minecraft mc, Vec3 occhi, float pt) {
        final Vec3 da = mc.player.getEyePosition(pt);
        // The ray runs from the player's own eyes, so the first-person camera never ends up beyond
        // a block lying between the two.
        final BlockHitResult colpo = mc.level.clip(new ClipContext(da, occhi,
                ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, mc.player));
        if (colpo.getType() == HitResult.Type.MISS) {
            return occhi;
        }
        final Vec3 verso = occhi.subtract(da);
        final double lungo = verso.length();
        final double fin = Math.max(0.0, colpo.getLocation().distanceTo(da) - 0.4);
        // When the two eye points almost coincide, the camera stays at the player's eyes instead
        // of dividing by a near-zero length.
        return lungo < 1.0e-4 ? da : da.add(verso.scale(fin / lungo));
    }

    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov event) {
        final Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && event.usedConfiguredFov()
                && !mc.options.getCameraType().isFirstPerson() && Drago.e(mc.player)) {
            // Only the configured FOV is widened, kept within 30..150: 70 becomes 91.
            event.setFOV(Mth.clamp(event.getFOV() * FOV_F5, 30.0, 150.0));
        }
    }
}
