/*
 * Keeps short-lived point-cloud echoes of heard sounds and, only while the local player wears the
 * Warden shape, draws them each frame as small camera-facing squares that fade out. Each call to
 * heard adds up to two echoes to the shared ECHOES deque and caps it: points scattered on open
 * block faces around the sound, and the sound maker's silhouette from SonarSilhouette.
 * onRenderLevel prunes expired echoes and draws the rest through quad. Each echo stores flat
 * groups of four floats (x, y, z, light) in world coordinates, plus one colour per point, or null
 * for the fixed STAIN colour.
 */
package com.alvevo.lust.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Gli echi del sonar: da Warden si vedono solo i punti di ciò che si è sentito. */
@EventBusSubscriber(modid = "reauthlust", value = Dist.CLIENT)
public final class SonarView {

    private SonarView() {}

    /** Il giocatore è cieco se porta la forma del Warden. */
    public static boolean blind() {
        Minecraft mc = Minecraft.getInstance();
        // With no player or world loaded nothing counts as blind, so the render hook does nothing.
        if (mc.player == null || mc.level == null) return false;
        var worn = ClientShapes.of(mc.player.getUUID());
        // Only a recorded shape whose type is WARDEN makes the view blind; no record means normal
        // sight.
        return worn != null && worn.type() == EntityType.WARDEN;
    }

    /**
     * points holds four floats per point, colours has one entry per point or is null, and until is
     * the game tick at which the echo expires.
     */
    private record Echo(float[] points, int[] colours, long until) {}

    private static final Deque<Echo> ECHOES = new ArrayDeque<>();
    /**
     * Lifetime in game ticks, 7 seconds at 20 ticks per second; it is also the divisor of the
     * fade.
     */
    private static final int HOLDS = 140;
    /**
     * Cap on the number of echoes kept at once, not on the number of points.
     */
    private static final int MOST = 80;
    private static final int PER_FACE = 3;
    /**
     * Half the side of a dot in blocks, so each dot is 0.1 blocks across.
     */
    private static final float DOT = 0.05F;
    /**
     * Points farther than this many blocks from the camera are skipped when drawing.
     */
    private static final double FAR = 64;
    private static final int STAIN = 0x5CEBFF;

    /** Un suono sentito: l'eco della stanza intorno e la sagoma di chi l'ha fatto. */
    public static void heard(float x, float y, float z, boolean room, int body) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // Both echoes of one sound share this expiry tick.
        long until = mc.level.getGameTime() + HOLDS;

        // Stanza: punti sulle facce dei blocchi intorno al suono
        if (room) ECHOES.addLast(new Echo(scatter(mc.level, new Vec3(x, y, z)), null, until));
        // Presenza: la sagoma dell'entità, coi colori della sua skin
        Entity source = body < 0 ? null : mc.level.getEntity(body);
        // A negative id means there is no source entity; the local player's own silhouette is
        // never added.
        if (source != null && source != mc.player) {
            SonarSilhouette.Cloud cloud = SonarSilhouette.of(source);
            if (cloud != null)
                ECHOES.addLast(new Echo(cloud.points(), cloud.colours(), until));
        }
        // Tetto agli echi tenuti: si buttano i più vecchi
        while (ECHOES.size() > MOST) ECHOES.removeFirst();
    }

    /** Via tutti gli echi. */
    public static void forget() { ECHOES.clear(); }

    private static float[] scatter(ClientLevel level, Vec3 heard) {
        // Seme dalla posizione: lo stesso suono dà gli stessi punti
        RandomSource random = RandomSource.create(heard.hashCode());
        List<Float> made = new ArrayList<>();

        BlockPos middle = BlockPos.containing(heard);
        // Blocks are scanned in an 11×11×11 cube, then cut down to a sphere of radius 5 by the
        // distance check below.
        int reach = 5;
        for (BlockPos at : BlockPos.betweenClosed(
                middle.offset(-reach, -reach, -reach), middle.offset(reach, reach, reach))) {
            if (level.getBlockState(at).isAir()) continue;
            // Distance runs from the sound to the block centre: 2.5 blocks gives dots of light
            // 0.5, and a centre exactly 5 away gives light 0, which the renderer drops.
            double away = Math.sqrt(at.distToCenterSqr(heard));
            if (away > reach) continue;
            for (Direction face : Direction.values()) {
                // Only faces touching air get dots, so buried faces stay dark.
                if (!level.getBlockState(at.relative(face)).isAir()) continue; // faccia chiusa
                for (int dot = 0; dot < PER_FACE; dot++) {
                    // Each open face gets PER_FACE random dots, so a lone block in air yields 6 ×
                    // 3 = 18 points.
                    Vec3 spot = onFace(at, face, random.nextDouble(), random.nextDouble());
                    made.add((float) spot.x); made.add((float) spot.y);
                    made.add((float) spot.z);
                    made.add((float) (1.0 - away / reach)); // più vicino, più forte
                }
            }
        }

        float[] flat = new float[made.size()];
        for (int i = 0; i < flat.length; i++) flat[i] = made.get(i);
        return flat;
    }

    /** Un punto su una faccia del blocco. Di pochissimo fuori, se no fa z-fighting. */
    private static Vec3 onFace(BlockPos at, Direction face, double one, double two) {
        double edge = 0.002;
        return switch (face.getAxis()) {
            // The face axis fixes one coordinate on the block boundary and the two random values
            // spread over the other two; the east face of block (10, 64, 3) with 0.25 and 0.5
            // gives (11.002, 64.25, 3.5).
            case X -> new Vec3(at.getX() + (face.getStepX() > 0 ? 1 + edge : -edge),
                    at.getY() + one, at.getZ() + two);
            case Y -> new Vec3(at.getX() + one,
                    at.getY() + (face.getStepY() > 0 ? 1 + edge : -edge), at.getZ() + two);
            case Z -> new Vec3(at.getX() + one, at.getY() + two,
                    at.getZ() + (face.getStepZ() > 0 ? 1 + edge : -edge));
        };
    }

    // Disegno
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires for several stages each frame; drawing in only one of them keeps each
        // dot drawn once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        // Expired echoes are removed only after this check, so while the player is not blind they
        // wait, capped by MOST, until the next blind frame.
        if (!blind()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        long now = mc.level.getGameTime();
        // An echo is gone once the game time reaches its until tick.
        ECHOES.removeIf(e -> now >= e.until());
        if (ECHOES.isEmpty()) return;

        Camera camera = event.getCamera();
        Vec3 eye = camera.getPosition();
        // I quadratini guardano sempre la camera
        Quaternionf turn = camera.rotation();
        // The camera's right and up axes are scaled to DOT and added to each point to span a
        // square that faces the camera.
        Vector3f right = new Vector3f(1, 0, 0).rotate(turn).mul(DOT);
        Vector3f up = new Vector3f(0, 1, 0).rotate(turn).mul(DOT);

        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        // Quadratini a tinta unita, senza texture
        VertexConsumer dots = buffers.getBuffer(RenderType.debugQuads());

        pose.pushPose();
        pose.translate(-eye.x, -eye.y, -eye.z); // i punti sono in coordinate del mondo
        Matrix4f matrix = pose.last().pose();

        for (Echo echo : ECHOES) {
            // Fraction of the lifetime left: 70 of 140 ticks gives 0.5.
            float left = (echo.until() - now) / (float) HOLDS; // si spegne fino a sparire
            float[] points = echo.points();
            int[] colours = echo.colours();
            // at steps over floats, four per point, so colours are indexed by at / 4; a trailing
            // incomplete group is skipped.
            for (int at = 0; at + 3 < points.length; at += 4) {
                double dx = points[at] - eye.x, dy = points[at + 1] - eye.y, dz = points[at + 2] - eye.z;
                if (dx * dx + dy * dy + dz * dz > FAR * FAR) continue;
                // Brightness is the fade times the point's own light, so 0.5 × 0.5 gives 0.25;
                // dots at 0.02 or below are not drawn.
                float bright = left * points[at + 3];
                if (bright <= 0.02F) continue;
                int colour = colours == null ? STAIN : colours[at / 4];
                quad(dots, matrix, points[at], points[at + 1], points[at + 2],
                        right, up, bright, colour);
            }
        }
        pose.popPose();
        // Ending the batch draws the queued squares now, while this stage's matrices apply.
        buffers.endBatch(RenderType.debugQuads());
    }

    /** Un quadratino di lato 2 * DOT, col colore scurito da bright. */
    private static void quad(VertexConsumer dots, Matrix4f matrix,
            float x, float y, float z, Vector3f right, Vector3f up, float bright, int colour) {
        // Each channel is scaled by bright, so 200 at 0.25 becomes 50; alpha stays 255, so echoes
        // fade by darkening rather than by transparency.
        int red = (int) (((colour >> 16) & 0xFF) * bright);
        int green = (int) (((colour >> 8) & 0xFF) * bright);
        int blue = (int) ((colour & 0xFF) * bright);
        // Corners go bottom-left, bottom-right, top-right, top-left around the point, each offset
        // by one right and one up vector.
        dots.addVertex(matrix, x - right.x - up.x, y - right.y - up.y, z - right.z - up.z)
                .setColor(red, green, blue, 255);
        dots.addVertex(matrix, x + right.x - up.x, y + right.y - up.y, z + right.z - up.z)
                .setColor(red, green, blue, 255);
        dots.addVertex(matrix, x + right.x + up.x, y + right.y + up.y, z + right.z + up.z)
                .setColor(red, green, blue, 255);
        dots.addVertex(matrix, x - right.x + up.x, y - right.y + up.y, z - right.z + up.z)
                .setColor(red, green, blue, 255);
    }
}
