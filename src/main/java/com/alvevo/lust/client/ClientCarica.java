package com.alvevo.lust.client;

import com.alvevo.lust.Carica;
import com.alvevo.lust.LustNetwork;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Il lato cliente della carica.
 * <ul>
 *   <li><b>La mira.</b> Mentre carichi verso una preda non ancora presa, lo sguardo ruota
 *       da solo verso di lei, di una frazione dello scarto a ogni tick.</li>
 *   <li><b>L'aggancio.</b> Ogni preda presa viene tenuta davanti agli occhi di chi la
 *       porta, sia nella posizione attuale sia in quella del tick prima.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "reauthlust", value = Dist.CLIENT)
public final class ClientCarica {

    /** Frazione dello scarto di mira recuperata a ogni tick. */
    private static final float MIRA = 0.35f;

    /** Chi porta chi: value = { bersaglio, presa? 1 : 0 }. */
    private static final java.util.Map<UUID, int[]> CHI = new java.util.HashMap<>();

    /**
     * -1 means the local player is not charging. bersaglio and presa mirror this player's own
     * entry in CHI.
     */
    private static int bersaglio = -1;
    private static boolean presa;
    private static boolean chiesto;

    private ClientCarica() {}

    public static void accept(LustNetwork.CaricaMsg msg) {
        // A negative target ends the charge and drops the entry.
        if (msg.bersaglio() < 0) CHI.remove(msg.who());
        else CHI.put(msg.who(), new int[] { msg.bersaglio(), msg.presa() ? 1 : 0 });
        LocalPlayer mio = Minecraft.getInstance().player;
        if (mio != null && mio.getUUID().equals(msg.who())) {
            bersaglio = msg.bersaglio();
            presa = msg.presa();
        }
    }

    /** Il giocatore che tiene presa la preda, o null. */
    public static net.minecraft.world.entity.player.Player chiPorta(net.minecraft.world.entity.Entity preda) {
        ClientLevel livello = Minecraft.getInstance().level;
        if (livello == null || CHI.isEmpty()) return null;
        // The first holder found wins. The result is also null when that player is not loaded in
        // the level.
        for (java.util.Map.Entry<UUID, int[]> voce : CHI.entrySet())
            if (voce.getValue()[1] == 1 && voce.getValue()[0] == preda.getId())
                return livello.getPlayerByUUID(voce.getKey());
        return null;
    }

    /** Mette la preda nella mano di chi la porta, anche nella posizione del tick prima. */
    private static void aggancia(net.minecraft.world.entity.Entity preda, net.minecraft.world.entity.player.Player chi) {
        Vec3 adesso = mano(chi.getEyePosition(), chi.getViewVector(1f), preda);
        // Last tick's position and the rotation at partial 0, so interpolation between ticks
        // follows the holder instead of jumping.
        Vec3 ieri = mano(new Vec3(chi.xo, chi.yo + chi.getEyeHeight(), chi.zo), chi.getViewVector(0f), preda);
        preda.setPos(adesso.x, adesso.y, adesso.z);
        preda.xo = ieri.x; preda.yo = ieri.y; preda.zo = ieri.z;
        preda.xOld = ieri.x; preda.yOld = ieri.y; preda.zOld = ieri.z;
        // Zero motion, so the prey's own movement does not pull it away between reattachments.
        preda.setDeltaMovement(Vec3.ZERO);
    }

    /** Un respiro davanti agli occhi, meta' altezza della preda sotto. */
    private static Vec3 mano(Vec3 occhi, Vec3 sguardo, net.minecraft.world.entity.Entity preda) {
        // 1.4 blocks along the look, then lowered by half the height so the prey's middle sits at
        // that point.
        return occhi.add(sguardo.scale(1.4))
                .subtract(0, preda.getBbHeight() * .5, 0);
    }

    /** Se il giocatore tiene presa una preda. */
    public static boolean porta(UUID chi) {
        int[] suo = CHI.get(chi);
        return suo != null && suo[1] == 1;
    }

    /** Se il giocatore locale sta caricando. */
    public static boolean attiva() {
        return bersaglio >= 0;
    }

    /** Ogni tick del giocatore locale in carica: boost, mira e spinta. */
    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (event.getEntity() != mc.player || !attiva()) return;
        LocalPlayer player = mc.player;

        // Il boost si manda al server solo quando cambia il tasto di salto.
        boolean vuole = mc.options.keyJump.isDown();
        if (vuole != chiesto) { chiesto = vuole; LustNetwork.sendBoost(vuole); }
        boolean boost = ClientWings.boost(player.getUUID());
        double affusolamento = Carica.velocita(boost, presa);

        Vec3 verso;
        if (presa) {
            // Con la preda in mano il verso lo detta lo sguardo.
            verso = player.getLookAngle();
        } else {
            net.minecraft.world.entity.Entity preda = player.level().getEntity(bersaglio);
            // If the target is not loaded, there is no steering and no push this tick.
            if (preda == null) return;
            Vec3 centro = preda.position().add(0, preda.getBbHeight() * .5, 0);
            verso = centro.subtract(player.getEyePosition());
            if (verso.lengthSqr() < 1e-6) return; // sotto al naso, niente giro di testa
            verso = verso.normalize();
            // Minecraft yaw 0 faces +Z, hence atan2(-x, z). Pitch is negative when looking up.
            float yaw = (float) Math.toDegrees(Math.atan2(-verso.x, verso.z));
            float pitch = (float) Math.toDegrees(-Math.asin(net.minecraft.util.Mth.clamp(verso.y, -1.0, 1.0)));
            // wrapDegrees takes the short way round: from 170 to -170 the turn is 20 degrees, not
            // 340. Each tick closes 35% of the gap, so after 5 ticks about 0.65^5 ≈ 12% is left.
            player.setYRot(player.getYRot() + net.minecraft.util.Mth.wrapDegrees(yaw - player.getYRot()) * MIRA);
            player.setXRot(player.getXRot() + (pitch - player.getXRot()) * MIRA);
        }

        // Velocity is replaced, not added, on every tick.
        player.setDeltaMovement(verso.scale(affusolamento));
        // The driven flight must not build up fall distance.
        player.fallDistance = 0f;
        player.resetFallDistance();
    }

    /** A ogni tick del client, ogni preda presa viene riagganciata alla mano di chi la porta. */
    @SubscribeEvent
    public static void onMondo(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // While paused, held prey stay where they are.
        if (mc.level == null || mc.isPaused() || CHI.isEmpty()) return;
        for (java.util.Map.Entry<UUID, int[]> voce : CHI.entrySet()) {
            if (voce.getValue()[1] != 1) continue;
            net.minecraft.world.entity.Entity preda = mc.level.getEntity(voce.getValue()[0]);
            net.minecraft.world.entity.player.Player chi = mc.level.getPlayerByUUID(voce.getKey());
            if (preda != null && chi != null) aggancia(preda, chi);
        }
    }

    /** Azzera tutto lo stato della carica. */
    public static void forget() {
        CHI.clear();
        chiesto = false;
        bersaglio = -1;
        presa = false;
    }
}
