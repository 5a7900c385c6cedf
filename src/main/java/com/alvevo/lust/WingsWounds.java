package com.alvevo.lust;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Ferite delle ali: un colpo che attraversa le ali aperte lascia un foro nel
 * punto colpito, mandato anche a chi guarda.
 *
 * <p>Finché ci sono fori le ali non volano; i fori si rimarginano da soli col
 * tempo.</p>
 */
@EventBusSubscriber(modid = "reauthlust")
public final class WingsWounds {

    /**
     * At most 24 holes per player; a new one past that drops the oldest.
     */
    private static final int MASSIME = 24;
    /** Raggio del nuovo foro e suo crescere col danno. */
    private static final float RAGGIO_BASE = 0.07f, RAGGIO_PER_DANNO = 0.02f;
    private static final float RAGGIO_MASSIMO = 0.35f;
    /** Quanto si rimargina un foro ogni OGNI tick. */
    private static final float RIMARGINA = 0.01f;
    /**
     * A 0.35 hole loses 0.01 every 5 ticks and is gone after about 34 steps, 170 ticks. A 0.07
     * hole goes after about 30 ticks.
     */
    private static final int OGNI = 5;

    /** Fori per giocatore: centro (x,y,z) nello spazio delle ali e raggio. */
    private static final java.util.Map<UUID, List<float[]>> FERITE = new java.util.HashMap<>();

    private WingsWounds() {}

    /** Trasformazione dal modello delle ali al mondo, come nel render. */
    private static org.joml.Matrix4f radice(ServerPlayer player) {
        // Must match the wings render transform, or holes land off the drawn wings. Order: player
        // feet, body yaw, ALTEZZA up, DIETRO along z, SCALA.
        return new org.joml.Matrix4f()
                .translate((float) player.getX(), (float) player.getY(), (float) player.getZ())
                .rotateY((float) Math.toRadians(-player.yBodyRot))
                .translate(0, Wings.ALTEZZA, Wings.DIETRO).scale(Wings.SCALA);
    }

    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        // Closed wings cannot be hit.
        if (!(event.getEntity() instanceof ServerPlayer player) || !Wings.out(player)) return;

        // Segmento del colpo nel mondo.
        Vec3[] raggio = raggioDelColpo(event.getSource().getDirectEntity());
        // No direct entity of a known kind, or no wing boxes, means no hole.
        if (raggio == null || scatole() == null) return;

        // Lo stesso segmento nello spazio del modello delle ali.
        org.joml.Matrix4f inversa = radice(player).invert();
        Vec3 da = inAli(inversa, raggio[0]), a = inAli(inversa, raggio[1]);

        // Il punto d'ingresso più vicino tra le scatole delle ali.
        Vec3 colpo = null;
        double vicino = Double.MAX_VALUE;
        for (AABB scatola : scatole) {
            // Each box is widened by 0.03 per side so grazing hits still count. The entry closest
            // to the segment start wins.
            java.util.Optional<Vec3> dove = scatola.inflate(0.03).clip(da, a);
            if (dove.isPresent() && dove.get().distanceToSqr(da) < vicino) {
                vicino = dove.get().distanceToSqr(da);
                colpo = dove.get();
            }
        }
        if (colpo == null) return; // le ali non sono state colpite

        // Example: 5 damage gives 0.07 + 5 × 0.02 = 0.17. From 14 damage up the 0.35 cap holds.
        float r = Math.min(RAGGIO_MASSIMO, RAGGIO_BASE + event.getAmount() * RAGGIO_PER_DANNO);
        List<float[]> sue = FERITE.computeIfAbsent(player.getUUID(), k -> new ArrayList<>());
        if (sue.size() >= MASSIME) sue.remove(0);
        sue.add(new float[] {(float) colpo.x, (float) colpo.y, (float) colpo.z, r});
        LustNetwork.sendWingWounds(player);
    }

    /** Segmento del colpo: lungo la traiettoria per un proiettile, lungo lo
     *  sguardo per chi colpisce direttamente. */
    private static Vec3[] raggioDelColpo(Entity diretto) {
        if (diretto instanceof net.minecraft.world.entity.projectile.Projectile p) {
            Vec3 v = p.getDeltaMovement();
            // A projectile slower than 0.01 blocks per tick uses its facing instead, so the
            // segment has length.
            if (v.lengthSqr() < 1.0E-4) v = p.getLookAngle();
            // The segment spans two ticks of motion before and after the projectile.
            return new Vec3[] {p.position().subtract(v.scale(2)), p.position().add(v.scale(2))};
        }
        if (diretto instanceof LivingEntity chi) {
            Vec3 occhi = chi.getEyePosition();
            // A direct hitter reaches 8 blocks from the eyes along its look.
            return new Vec3[] {occhi, occhi.add(chi.getLookAngle().scale(8))};
        }
        return null;
    }

    private static Vec3 inAli(org.joml.Matrix4f inversa, Vec3 p) {
        org.joml.Vector3f v = inversa.transformPosition(new org.joml.Vector3f((float) p.x, (float) p.y, (float) p.z));
        return new Vec3(v.x, v.y, v.z);
    }

    /** Ogni OGNI tick i fori si rimpiccioliscono; quelli troppo piccoli spariscono. */
    public static void tick(ServerPlayer player) {
        List<float[]> sue = FERITE.get(player.getUUID());
        // While holes exist this syncs every 5 ticks, including the tick the last one heals, so
        // clients clear them.
        if (sue == null || player.tickCount % OGNI != 0) return;
        sue.removeIf(f -> (f[3] -= RIMARGINA) < 0.02f);
        // Dropping the entry makes bucate false, so the wings can fly again.
        if (sue.isEmpty()) FERITE.remove(player.getUUID());
        LustNetwork.sendWingWounds(player);
    }

    /** Vero se le ali hanno fori. */
    public static boolean bucate(Player player) {
        return FERITE.containsKey(player.getUUID());
    }

    /** Tutti i fori di un giocatore, quattro float ciascuno. */
    public static float[] di(ServerPlayer player) {
        List<float[]> sue = FERITE.get(player.getUUID());
        if (sue == null) return new float[0];
        float[] tutte = new float[sue.size() * 4];
        for (int i = 0; i < sue.size(); i++) System.arraycopy(sue.get(i), 0, tutte, i * 4, 4);
        return tutte;
    }

    @SubscribeEvent
    public static void onStartTracking(net.neoforged.neoforge.event.entity.player.PlayerEvent.StartTracking event) {
        // A player who starts seeing the subject gets its current holes at once.
        if (event.getEntity() instanceof ServerPlayer viewer
                && event.getTarget() instanceof ServerPlayer subject
                && FERITE.containsKey(subject.getUUID()))
            LustNetwork.sendWingWoundsTo(viewer, subject);
    }

    /** Al logout i fori si dimenticano. */
    @SubscribeEvent
    public static void onLogout(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        FERITE.remove(event.getEntity().getUUID());
    }

    /** I fori di chi perde l'autorità si dimenticano come al logout. */
    public static void forget(ServerPlayer player) {
        FERITE.remove(player.getUUID());
    }

    /** Scatole delle ali nello spazio del modello, lette da wings.json; vuote
     *  se la lettura non riesce. */
    private static List<AABB> scatole;

    /**
     * Loaded once. A missing file or a failed read leaves an empty list, so loading is never
     * retried and callers get null.
     */
    private static List<AABB> scatole() {
        if (scatole != null) return scatole.isEmpty() ? null : scatole;
        scatole = new ArrayList<>();
        try (var stream = WingsWounds.class.getResourceAsStream("/assets/reauthlust/shapes/wings.json")) {
            if (stream == null) return null;
            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();

            // Trasformazioni delle ossa, composte con quelle del padre.
            java.util.Map<String, org.joml.Matrix4f> ossa = new java.util.HashMap<>();
            for (JsonElement e : root.getAsJsonArray("bones")) {
                JsonObject b = e.getAsJsonObject();
                // A parent must come earlier in the list; otherwise identity is used. Each bone is
                // parent × translation × rotation.
                org.joml.Matrix4f padre = ossa.getOrDefault(b.get("parent").getAsString(), new org.joml.Matrix4f());
                ossa.put(b.get("name").getAsString(), new org.joml.Matrix4f(padre).translate(vec(b, "t")).rotate(quat(b, "r")));
            }

            for (JsonElement e : root.getAsJsonArray("cubes")) {
                JsonObject c = e.getAsJsonObject();
                org.joml.Matrix4f m = new org.joml.Matrix4f(ossa.getOrDefault(c.get("bone").getAsString(), new org.joml.Matrix4f()))
                        .translate(vec(c, "t")).rotate(quat(c, "r"));
                JsonArray v = c.getAsJsonArray("v");
                double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
                // Vertices take five floats apiece, and only the first three are read as position.
                // The i + 2 bound skips a trailing partial vertex.
                for (int i = 0; i + 2 < v.size(); i += 5) {
                    org.joml.Vector3f p = m.transformPosition(new org.joml.Vector3f(
                            v.get(i).getAsFloat(), v.get(i + 1).getAsFloat(), v.get(i + 2).getAsFloat()));
                    b[0] = Math.min(b[0], p.x); b[1] = Math.min(b[1], p.y); b[2] = Math.min(b[2], p.z);
                    b[3] = Math.max(b[3], p.x); b[4] = Math.max(b[4], p.y); b[5] = Math.max(b[5], p.z);
                }
                // Axis aligned in model space, so the box bounds the rotated cube rather than
                // matching it.
                scatole.add(new AABB(b[0], b[1], b[2], b[3], b[4], b[5]));
            }
        } catch (Exception rotto) {
            LustMod.LOGGER.error("Le ali non si leggono sul server: non prenderanno colpi", rotto);
            scatole = List.of();
            return null;
        }
        return scatole;
    }

    private static org.joml.Vector3f vec(JsonObject o, String k) {
        JsonArray a = o.getAsJsonArray(k);
        return new org.joml.Vector3f(a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat());
    }

    private static org.joml.Quaternionf quat(JsonObject o, String k) {
        JsonArray a = o.getAsJsonArray(k);
        // Components are read as x, y, z, w.
        return new org.joml.Quaternionf(a.get(0).getAsFloat(), a.get(1).getAsFloat(),
                a.get(2).getAsFloat(), a.get(3).getAsFloat());
    }
}
