package com.alvevo.lust.client;

import com.alvevo.lust.LustNetwork;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Il volo lato client: l'assetto è un quaternione libero (rollio, beccheggio, imbardata),
 * guidato dal mouse e dal timone, e la velocità segue la direzione in cui punta.
 */
@EventBusSubscriber(modid = "reauthlust", value = Dist.CLIENT)
public final class FlightControl {

    /** Velocità di crociera (blocchi/tick). */
    private static final double VELOCITA = 1.20;
    /**
     * Multipliers of VELOCITA: sprint gives 2.4, boost 3.6 and slow 0.48 blocks per tick.
     */
    private static final double SCATTO = 2.00;
    private static final double BOOST = 3.00;
    private static final double LENTO = 0.40;
    /** Frenata cumulativa: a ogni tick di freno la velocità si moltiplica per FRENO,
     *  scendendo fino a FERMO; riparte da 1 quando si lascia il freno. */
    private static final double FRENO = 0.92;
    /**
     * Floor of the brake factor, so braking bottoms out at 0.036 blocks per tick instead of a full
     * stop.
     */
    private static final double FERMO = 0.03;
    /** Allargamento del campo visivo con la velocità. */
    private static final float FOV_BOOST = 0.28F;
    /**
     * Time constant, in seconds, with which the field of view reaches its target.
     */
    private static final float FOV_MORBIDEZZA = 0.25F;
    /** Quota con cui la velocità comandata insegue quella voluta a ogni tick. */
    private static final double STERZO = 0.20;

    /** Gradi di rotazione per unità di movimento del mouse (oltre al fattore 0.15). */
    private static final float ROLLIO_PER_MOUSE = 0.80F;
    private static final float IMBARDATA_PER_MOUSE = 0.60F;
    private static final float BECCHEGGIO_PER_MOUSE = 0.80F;
    /** Costante di tempo (secondi) con cui si smaltisce il movimento del mouse accumulato. */
    private static final float MORBIDEZZA = 0.10F;

    /** Virata indotta dalla piega (gradi al secondo a piega piena). */
    private static final float VIRATA = 90.0F;
    /** Perdita di muso in piega (gradi al secondo). */
    private static final float CADUTA = 10.0F;
    /** Il timone (tasti sinistra/destra) ruota il muso di tanti gradi al secondo. */
    private static final float TIMONE = 60.0F;
    private static final float TIMONE_MORBIDEZZA = 0.15F;

    /** Costante di tempo con cui le ali si rimettono in piano quando il rollio è lasciato. */
    private static final float LIVELLA = 0.60F;
    /** Costante di tempo con cui il rollio residuo si smorza dopo l'atterraggio. */
    private static final float RIENTRO = 0.15F;

    /** Fattore di frenata corrente (1 quando non si frena). */
    private static double frenata = 1.0;

    /**
     * Changed in place every frame, so outside callers get copies through orientazione().
     */
    private static final Quaternionf ORIENTAZIONE = new Quaternionf();
    private static boolean attivo;
    /** Velocità impostata al giocatore, che insegue quella voluta. */
    private static Vec3 comandata = Vec3.ZERO;

    /** Movimento del mouse in gradi non ancora applicato all'assetto. */
    private static double mouseBeccheggio, mouseRollio, mouseImbardata;

    /** Velocità di imbardata del timone, in gradi al secondo. */
    private static float timone;

    /**
     * Zero means no frame has been seen yet, which makes the first dt zero.
     */
    private static long ultimoFrame;

    /** Rollio rimasto all'atterraggio, smorzato frame per frame sulla camera. */
    private static float rollioResiduo;

    private static float fov;
    /** Istante dell'ultimo aggiornamento del campo visivo (0 se mai aggiornato). */
    private static long ultimoFov;
    /**
     * Last boost request sent, so a packet goes out only when the request changes.
     */
    private static boolean boostChiesto;

    private FlightControl() {
    }

    public static boolean attivo() {
        return attivo;
    }

    /** Copia dell'orientazione corrente. */
    static Quaternionf orientazione() {
        return new Quaternionf(ORIENTAZIONE);
    }

    /** Intercetta il mouse in volo; restituisce true se il movimento è stato consumato. */
    public static boolean gira(Entity entity, double dx, double dy) {
        // Other entities, and the player when not flying, keep the normal mouse handling.
        if (!attivo || entity != Minecraft.getInstance().player) {
            return false;
        }
        // Horizontal mouse movement feeds both roll and yaw, and vertical movement feeds only
        // pitch.
        mouseBeccheggio += dy * 0.15 * BECCHEGGIO_PER_MOUSE;
        mouseRollio += dx * 0.15 * ROLLIO_PER_MOUSE;
        mouseImbardata += dx * 0.15 * IMBARDATA_PER_MOUSE;
        return true;
    }

    /** Aggiorna l'assetto a ogni frame. */
    @SubscribeEvent
    public static void onFrame(final RenderFrameEvent.Pre event) {
        final long now = Util.getNanos();
        // Capped at 0.1 s so that a stalled frame does not turn into one large rotation.
        final float dt = ultimoFrame == 0L ? 0.0F
                : Mth.clamp((now - ultimoFrame) / 1_000_000_000.0F, 0.0F, 0.1F);
        ultimoFrame = now;
        final Minecraft mc = Minecraft.getInstance();
        if (!attivo) {
            // The leftover roll decays even with no player or while paused, because dt is measured
            // before those checks.
            rollioResiduo *= (float) Math.exp(-dt / RIENTRO);
            return;
        }
        if (mc.player == null || mc.isPaused() || dt <= 0.0F) {
            return;
        }
        // Si applica solo una quota del movimento accumulato, così la rotazione è morbida.
        final double alpha = 1.0 - Math.exp(-dt / MORBIDEZZA);
        // At 60 frames per second dt is about 0.0167 s and alpha about 0.15, so roughly 15% of the
        // pending mouse movement is applied per frame and the rest stays queued.
        final double beccheg = mouseBeccheggio * alpha;
        final double rollio = mouseRollio * alpha;
        final double imbarda = mouseImbardata * alpha;
        mouseBeccheggio -= beccheg;
        mouseRollio -= rollio;
        mouseImbardata -= imbarda;

        // Beccheggio e rollio sugli assi locali, imbardata sull'asse verticale del mondo.
        ORIENTAZIONE.rotateX((float) Math.toRadians(beccheg));
        ORIENTAZIONE.rotateZ((float) Math.toRadians(rollio));
        final Quaternionf yaw = new Quaternionf().rotationY((float) Math.toRadians(-imbarda));
        // Multiplying on the left rotates about the world vertical axis rather than the local one.
        yaw.mul(ORIENTAZIONE, ORIENTAZIONE);

        float voluto = ((mc.options.keyLeft.isDown() ? 1.0F : 0.0F)
                - (mc.options.keyRight.isDown() ? 1.0F : 0.0F)) * TIMONE;
        timone += (voluto - timone) * (1.0F - (float) Math.exp(-dt / TIMONE_MORBIDEZZA));
        // Unlike the mouse yaw, the rudder turns about the local vertical axis.
        ORIENTAZIONE.rotateY((float) Math.toRadians(timone * dt));

        // La piega fa virare, tanto meno quanto più il muso è verticale.
        float roll = piega();
        Vector3f avanti0 = ORIENTAZIONE.transform(new Vector3f(0.0F, 0.0F, 1.0F));
        // Horizontal share of the nose direction: 1 in level flight and 0 with the nose straight
        // up or down.
        float pianoF = (float) Math.sqrt(Math.max(0.0F, 1.0F - avanti0.y() * avanti0.y()));
        // At a 90-degree bank in level flight this gives 90 degrees per second of turn.
        float virata = (float) Math.toRadians(VIRATA * Mth.sin(roll) * pianoF * dt);
        new Quaternionf().rotationY(-virata).mul(ORIENTAZIONE, ORIENTAZIONE);

        // In piega il muso cade un poco verso il basso.
        Vector3f avanti = avanti0;
        // Horizontal axis across the heading. It vanishes with a vertical nose, hence the length
        // check.
        Vector3f orizz = new Vector3f(avanti).cross(0.0F, 1.0F, 0.0F);
        if (orizz.lengthSquared() > 1.0e-6F) {
            orizz.normalize();
            // 1 - cos(roll) is 0 with level wings and 1 at a 90-degree bank, which gives up to 10
            // degrees per second of nose drop.
            float pend = (float) Math.toRadians(CADUTA * (1.0F - Mth.cos(roll)) * pianoF * dt);
            new Quaternionf().rotationAxis(-pend, orizz).mul(ORIENTAZIONE, ORIENTAZIONE);
        }
        // Senza comando di rollio le ali tornano in piano.
        if (Math.abs(mouseRollio) < 0.5 && Math.abs(rollio) < 0.05) {
            // Runs only when pending roll is under 0.5 degrees and almost none was applied this
            // frame, so levelling never fights the mouse.
            ORIENTAZIONE.rotateZ(-roll * (1.0F - (float) Math.exp(-dt / LIVELLA)));
        }
        // Keeps repeated float products from drifting away from a unit rotation.
        ORIENTAZIONE.normalize();
        allinea(mc.player);
    }

    /** Decollo, atterraggio e velocità lungo la direzione dell'assetto. */
    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        final Minecraft mc = Minecraft.getInstance();
        if (event.getEntity() != mc.player) {
            return;
        }
        final LocalPlayer player = mc.player;
        // Flight is off while ClientCarica.attiva() holds, even if the wings report flying.
        final boolean vola = ClientWings.inVolo(player.getUUID()) && !ClientCarica.attiva();
        if (vola && !attivo) {
            decolla(player);
        } else if (!vola && attivo) {
            atterra();
        }
        if (!attivo) {
            return;
        }

        // Il boost è chiesto al server, che decide se concederlo.
        boolean lento = mc.options.keyShift.isDown();
        // Sneak plus jump brakes, jump alone asks for boost, and sneak alone slows down.
        boolean frena = lento && mc.options.keyJump.isDown();
        boolean saleChiesta = mc.options.keyJump.isDown() && !lento;
        if (saleChiesta != boostChiesto) {
            boostChiesto = saleChiesta;
            LustNetwork.sendBoost(saleChiesta);
        }
        // Boost speed is used only once ClientWings reports it for this player, not as soon as it
        // is requested.
        boolean boost = ClientWings.boost(player.getUUID());

        // The first braking tick starts from the slow factor: 0.40 × 0.92 = 0.368. It then shrinks
        // by 0.92 per tick and reaches 0.03 after about 31 ticks.
        frenata = frena ? Math.max(FERMO, Math.min(frenata, LENTO) * FRENO) : 1.0;
        // Precedence is brake, then slow, then boost, then sprint, then cruise.
        double velocita = VELOCITA * (frena ? frenata
                : lento ? LENTO
                : boost ? BOOST
                : mc.options.keySprint.isDown() ? SCATTO : 1.0);

        Vector3f avanti = ORIENTAZIONE.transform(new Vector3f(0.0F, 0.0F, 1.0F));
        Vec3 voluta = new Vec3(avanti.x(), avanti.y(), avanti.z()).scale(velocita);
        // Each tick closes 20% of the gap, so from rest about 89% of the target speed is reached
        // after 10 ticks.
        comandata = comandata.add(voluta.subtract(comandata).scale(STERZO));
        player.setDeltaMovement(comandata);
        // Reset on every flying tick so the descent is never counted as a fall.
        player.fallDistance = 0.0F;
        LustNetwork.sendAssetto(ORIENTAZIONE);
    }

    /** Allarga il campo visivo in proporzione alla velocità. */
    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov event) {
        final Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !event.usedConfiguredFov()) {
            return;
        }
        float voluto = 0.0F;
        if (attivo) {
            double misura = comandata.length() / VELOCITA; // 1.0 a velocità di crociera
            // Widening starts above 0.6 times cruise speed and is full at 3.0 times. Cruise gives
            // about +4.7%, and boost (3.6 / 1.2 = 3.0) gives +28%.
            voluto = FOV_BOOST * (float) Mth.clamp((misura - 0.6) / 2.4, 0.0, 1.0);
        }
        final long now = Util.getNanos();
        final float dt = ultimoFov == 0L ? 0.0F
                : Mth.clamp((now - ultimoFov) / 1_000_000_000.0F, 0.0F, 0.1F);
        ultimoFov = now;
        fov += (voluto - fov) * (1.0F - (float) Math.exp(-dt / FOV_MORBIDEZZA));
        if (Math.abs(fov) > 0.001F) {
            event.setFOV(event.getFOV() * (1.0 + fov));
        }
    }

    /** La camera prende gli angoli dell'assetto, rollio compreso. */
    @SubscribeEvent
    public static void onCamera(ViewportEvent.ComputeCameraAngles event) {
        final Minecraft mc = Minecraft.getInstance();
        if (event.getCamera().getEntity() != mc.player) {
            return;
        }
        if (!attivo) {
            if (Math.abs(rollioResiduo) > 0.01F) {
                // Added on top of the normal camera roll, so the view fades back to level.
                event.setRoll(event.getRoll() + rollioResiduo);
            }
            return;
        }
        final float[] a = angoli(ORIENTAZIONE);
        event.setYaw(a[0]);
        event.setPitch(a[1]);
        event.setRoll(a[2]);
    }

    /** Parte dall'orientazione della visuale a terra e dalla velocità corrente. */
    private static void decolla(LocalPlayer player) {
        attivo = true;
        // Takeoff keeps the current look direction, with the wings level.
        ORIENTAZIONE.rotationY((float) Math.toRadians(-player.getYRot()))
                .rotateX((float) Math.toRadians(player.getXRot()));
        // Keeps the current momentum so that takeoff has no jump in speed.
        comandata = player.getDeltaMovement();
        mouseBeccheggio = mouseRollio = mouseImbardata = 0.0;
        timone = 0.0F;
    }

    /** Il rollio rimasto non si azzera di colpo: viene smorzato sulla camera. */
    private static void atterra() {
        attivo = false;
        // Roll in degrees, which onFrame then decays with time constant RIENTRO.
        rollioResiduo = angoli(ORIENTAZIONE)[2];
    }

    /** Porta la rotazione del giocatore (e quella precedente, per l'interpolazione) sull'assetto. */
    private static void allinea(final LocalPlayer player) {
        final float[] a = angoli(ORIENTAZIONE);
        // The shortest signed difference is added to both the current and the previous yaw, so
        // interpolation does not spin the long way when yaw crosses ±180.
        float delta = Mth.wrapDegrees(a[0] - player.getYRot());
        player.setYRot(player.getYRot() + delta);
        player.yRotO += delta;
        float prima = player.getXRot();
        player.setXRot(a[1]);
        player.xRotO += a[1] - prima;
        player.setYHeadRot(player.getYRot());
        player.setYBodyRot(player.getYRot());
    }

    /** Imbardata, beccheggio e rollio (in gradi) di un'orientazione. */
    static float[] angoli(final Quaternionf q) {
        final Vector3f avanti = q.transform(new Vector3f(0.0F, 0.0F, 1.0F));
        float yaw = (float) Math.toDegrees(Math.atan2(-avanti.x(), avanti.z()));
        // Clamped because float error can push the value past ±1, where asin returns NaN. Pitch is
        // positive with the nose down.
        float pitch = (float) Math.toDegrees(Math.asin(Mth.clamp(-avanti.y(), -1.0F, 1.0F)));
        Quaternionf senza = new Quaternionf().rotationY((float) Math.toRadians(-yaw))
                .rotateX((float) Math.toRadians(pitch));
        // The conjugate undoes the unit yaw-and-pitch rotation, leaving only roll about the
        // forward axis.
        Vector3f destra = senza.conjugate().mul(q).transform(new Vector3f(1.0F, 0.0F, 0.0F));
        // Il fianco, tolti imbardata e beccheggio, dà il rollio.
        float roll = (float) Math.toDegrees(Math.atan2(destra.y(), destra.x()));
        return new float[]{yaw, pitch, roll};
    }

    /** Piega delle ali rispetto all'orizzonte, in radianti (0 in piano). */
    private static float piega() {
        Vector3f sinistra = ORIENTAZIONE.transform(new Vector3f(1.0F, 0.0F, 0.0F));
        Vector3f su = ORIENTAZIONE.transform(new Vector3f(0.0F, 1.0F, 0.0F));
        // Compares the heights of the rotated X and Y axes: 0 with level wings and ±π/2 when on
        // edge.
        return (float) Math.atan2(sinistra.y(), su.y());
    }

    /**
     * ORIENTAZIONE is not reset here, because decolla rebuilds it on the next takeoff.
     */
    public static void forget() {
        attivo = false;
        fov = 0.0F;
        boostChiesto = false;
        rollioResiduo = 0.0F;
        comandata = Vec3.ZERO;
        mouseBeccheggio = mouseRollio = mouseImbardata = 0.0;
        timone = 0.0F;
    }
}
