package com.alvevo.lust;

import com.alvevo.authcore.AuthData;
import com.alvevo.authcore.api.FreeUse;
import com.alvevo.authcore.api.Plough;
import com.alvevo.authcore.voxel.common.BloodEffects;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** The wings of Lust on the bearer's back: showing them, flight, the boost
 *  stamina and the flight permission they grant. */
public final class Wings {

    /** Size and placement of the wings on the bearer's back. */
    public static final float SCALA = 1.50f;
    public static final float ALTEZZA = 1.69f;
    public static final float DIETRO = -0.29f;

    /** A press released within this many ticks counts as a tap. */
    private static final int TOCCO_TICKS = 6;

    /** Bearers whose wings are out. */
    private static final Set<UUID> FUORI = new HashSet<>();
    /** Bearer → the last tick the key was seen held. */
    private static final Map<UUID, Integer> ULTIMO = new HashMap<>();

    /** Bearers who keep the wings out after releasing the key. */
    private static final Set<UUID> POSA = new HashSet<>();

    /** Bearer → the tick the key was pressed, until it is let go. */
    private static final Map<UUID, Integer> PREMUTO = new HashMap<>();

    /** Bearers in flight. */
    private static final Set<UUID> IN_VOLO = new HashSet<>();

    /** Bearer → the tick of the last touchdown. */
    private static final Map<UUID, Integer> ATTERRATO = new HashMap<>();

    /** Ticks from a touchdown to the next lift-off. */
    private static final int RIPRESA = 60;

    /** Full stamina. */
    public static final float STAMINA_MAX = 100f;
    /** Per tick of boost: 100 / 1.1 / 20 ≈ 4.5 s of boost. */
    public static final float CONSUMO = 1.10f;
    /** Per tick off boost: 100 / 0.8 / 20 ≈ 6.25 s to fill back up. */
    public static final float RECUPERO = 0.80f;
    /** Ticks after burning before stamina regenerates. */
    public static final int ATTESA = 20;

    /**
     * Bearer → stamina; with no entry the bearer counts as full.
     */
    private static final Map<UUID, Float> STAMINA = new HashMap<>();
    /** Bearers burning stamina right now. */
    private static final Set<UUID> BOOST = new HashSet<>();
    /**
     * Bearer → the last server tick spent boosting; it delays regeneration.
     */
    private static final Map<UUID, Integer> ULTIMO_BOOST = new HashMap<>();

    /** Whether the bearer is burning stamina right now. */
    public static boolean inBoost(Player player) {
        return BOOST.contains(player.getUUID());
    }

    /** The stamina left (100 = full, 0 = empty). */
    public static float stamina(Player player) {
        return STAMINA.getOrDefault(player.getUUID(), STAMINA_MAX);
    }

    /** Client request to start or stop boosting: only granted in flight or
     *  during a charge with stamina left; a change is synced to the client. */
    public static void boost(ServerPlayer player, boolean vuole) {
        UUID id = player.getUUID();
        boolean prima = BOOST.contains(id);
        // Boost needs more than 1 stamina, so a nearly empty bearer cannot restart it.
        if (vuole && (inVolo(player) || Carica.inCorso(player))
                && stamina(player) > 1f) BOOST.add(id);
        else BOOST.remove(id);
        // The client is told only when the boost state actually changes.
        if (prima != BOOST.contains(id)) LustNetwork.sendStamina(player);
    }

    /** The stamina pass: burns while boosting airborne, regenerates after
     *  {@link #ATTESA} ticks; syncs the HUD on larger changes or at the
     *  edges (full/empty). */
    private static void stamina(ServerPlayer player, UUID id) {
        float ora = stamina(player);
        boolean scatta = BOOST.contains(id);
        // Boost ends on the ground or when neither flying nor charging.
        if (scatta && (player.onGround()
                || (!inVolo(player) && !Carica.inCorso(player)))) {
            BOOST.remove(id);
            scatta = false;
        }
        if (scatta) {
            // When FreeUse.gauges holds, stamina is not spent, but the boost tick is still
            // stamped, so regeneration still waits.
            if (!FreeUse.gauges(player)) ora -= CONSUMO;
            ULTIMO_BOOST.put(id, ora(player));
            // Empty stamina is clamped to 0 and ends the boost, with an immediate sync.
            if (ora <= 0f) { ora = 0f; BOOST.remove(id);
                LustNetwork.sendStamina(player); }
        } else if (ora(player) - ULTIMO_BOOST.getOrDefault(id, -ATTESA) > ATTESA) {
            ora = Math.min(STAMINA_MAX, ora + RECUPERO);
        }
        // A sync is sent on the first stored value, on a change of 4 or more, and on every tick
        // spent at 0 or at full.
        Float prima = STAMINA.put(id, ora);
        if (prima == null || Math.abs(prima - ora) >= 4f
                || ora == 0f || ora == STAMINA_MAX)
            LustNetwork.sendStamina(player);
    }

    private Wings() {}

    /** Server tick count, falling back to the player's own tick count. */
    static int ora(Player player) {
        // The server tick is used whenever a server is present, so press, landing and boost stamps
        // all share one clock.
        return player.getServer() != null
                ? player.getServer().getTickCount() : player.tickCount;
    }

    /** Whether the wings are out for the bearer. */
    public static boolean out(Player player) {
        return FUORI.contains(player.getUUID());
    }

    /** Whether the wings ability is on cooldown. */
    static boolean stanche(ServerPlayer player) {
        // The cooldown is stored as a game time and lasts while that time is still ahead.
        return AuthData.getCooldown(player, LustAuthority.wings().cooldownId())
                > player.level().getGameTime();
    }

    /** Flying. */
    public static boolean inVolo(Player player) {
        return IN_VOLO.contains(player.getUUID());
    }

    /** A boosted flight breaks through blocks, if the tuning allows it. */
    private static void sfonda(ServerPlayer player) {
        if (!inVolo(player) || !inBoost(player)
                || !LustTuning.BREAK_BLOCKS.get()) return;
        double durezza = LustTuning.FLIGHT_BOOST_HARDNESS.get();
        Plough.on(player, durezza, false, BOOST_GATE);
        Plough.carve(player, durezza, 300, false);
    }
    public static final String BOOST_GATE = "lust_boost";

    /** Server tick: water/lava landing, stamina pass, block breaking and the
     *  key release (tap or hold). */
    public static void tick(ServerPlayer player) {
        UUID id = player.getUUID();
        // Under water or in lava the flight ends, unless charging.
        if (inVolo(player) && !Carica.inCorso(player)
                && (player.isUnderWater() || player.isInLava())) {
            IN_VOLO.remove(id);
            permessoDiVolo(player, false);
            LustNetwork.sendWings(player);
        }
        // The stamina pass runs before block breaking, so a boost that ended on the ground breaks
        // nothing this tick.
        stamina(player, id);
        sfonda(player);

        Integer premuto = PREMUTO.get(id);
        if (premuto == null) return;
        // Release counts only after more than 2 ticks without a held signal; a missing stamp
        // counts as tick 0.
        if (ora(player) - ULTIMO.getOrDefault(id, 0) <= 2) return;

        // Released: a short press is a tap.
        boolean tocco = ULTIMO.getOrDefault(id, premuto) - premuto <= TOCCO_TICKS;

        // During a charge the key ends the charge.
        if (Carica.inCorso(player)) {
            // Pressed at 200 and last held at 206: a tap; last held at 207: a hold. During a
            // charge, any release only ends the charge.
            Carica.stop(player);
            PREMUTO.remove(id);
            ULTIMO.remove(id);
            return;
        }

        // A tap off cooldown tries a charge first; only if that fails does it toggle keeping the
        // wings out.
        if (tocco && !stanche(player) && Carica.start(player)) {
            PREMUTO.remove(id);
            ULTIMO.remove(id);
            tieniFuori(player);
            return;
        }

        // A tap toggles keeping the wings out.
        if (tocco && !POSA.remove(id)) POSA.add(id);

        // The tap above toggled POSA: remove is true when it was set, so a second tap clears it.
        PREMUTO.remove(id);
        ULTIMO.remove(id);
        // Touchdown: flight ends and the lift-off cooldown starts.
        boolean atterrato = IN_VOLO.remove(id);
        // A release in flight is a touchdown and starts the RIPRESA lift-off wait.
        if (atterrato) {
            permessoDiVolo(player, false);
            ATTERRATO.put(id, ora(player));
        }
        if (!POSA.contains(id)) chiudi(player);
        else if (atterrato) LustNetwork.sendWings(player);
    }

    /** Drops all wing state of the bearer. */
    public static void forget(ServerPlayer player) {
        POSA.remove(player.getUUID());
        if (IN_VOLO.remove(player.getUUID())) permessoDiVolo(player, false);
        PREMUTO.remove(player.getUUID());
        ULTIMO.remove(player.getUUID());
        // Closing also revokes any flight permission the wings granted.
        chiudi(player);
        resetTimers(player);
    }

    /** Clears the landing cooldown, boost and stamina of the bearer. */
    static void resetTimers(ServerPlayer player) {
        UUID id = player.getUUID();
        ATTERRATO.remove(id);
        ULTIMO_BOOST.remove(id);
        BOOST.remove(id);
        STAMINA.remove(id);
    }

    /** Before travelling: folds the wings away and drops the key state;
     *  the kept-out choice stays. */
    static void ritiraPerViaggio(ServerPlayer player) {
        chiudi(player);
        PREMUTO.remove(player.getUUID());
        ULTIMO.remove(player.getUUID());
    }

    /** After travelling: wings kept out come back out. */
    static void dopoViaggio(ServerPlayer player) {
        if (!POSA.contains(player.getUUID())) return;
        // FUORI.add is true only when newly added, so the client is synced only on a change.
        if (FUORI.add(player.getUUID())) LustNetwork.sendWings(player);
    }

    /**
     * Flight permission is revoked before the wings fold.
     */
    private static void chiudi(ServerPlayer player) {
        if (IN_VOLO.remove(player.getUUID())) permessoDiVolo(player, false);
        if (FUORI.remove(player.getUUID())) LustNetwork.sendWings(player);
    }

    /** The wings come out and the key is stamped as held for {@link #tick}. */
    private static void tieniFuori(ServerPlayer player) {
        // Stamping the held tick keeps the release check from firing while the wings stay out.
        ULTIMO.put(player.getUUID(), ora(player));
        if (FUORI.add(player.getUUID())) LustNetwork.sendWings(player);
    }

    /** Key held: the wings come out, without flight. */
    static void open(ServerPlayer player) {
        if (Zampate.ali(player)) return;
        if (Topi.inViaggio(player)) return;

        UUID id = player.getUUID();
        // putIfAbsent keeps the first press tick across repeated held signals, which the tap and
        // lift-off checks measure from.
        PREMUTO.putIfAbsent(id, ora(player));
        // Read before tieniFuori, which adds the bearer to FUORI.
        boolean nuove = !FUORI.contains(id);
        tieniFuori(player);

        // Newly opened wings spray blood, except for the dragon.
        if (nuove && !Drago.e(player)) BloodEffects.spawnImpactBlood(player.serverLevel(),
                sacrum(player), new Vec3(0, 0.4, 0), 12.0F, LifeEvents.LUST_BLOOD);
    }

    /** Fly key: the wings come out and the bearer takes off, unless on
     *  cooldown, with torn wings, in water/lava, right after the press or
     *  within the landing cooldown. */
    static void fly(ServerPlayer player) {
        if (Carica.inCorso(player)) return;
        if (Zampate.inAli(player) || Topi.inViaggio(player)) return;

        boolean bucate = WingsWounds.bucate(player);
        if (stanche(player) || bucate) {
            // Cooldown or torn wings end an ongoing flight.
            if (IN_VOLO.remove(player.getUUID())) {
                permessoDiVolo(player, false);
                LustNetwork.sendWings(player);
            }
            if (bucate) player.displayClientMessage(
                    Component.translatable("reauthlust.wings.torn")
                            .withStyle(ChatFormatting.DARK_RED), true);
            return;
        }
        // The wings come out even when the take-off is refused below.
        tieniFuori(player);
        if (player.isUnderWater() || player.isInLava()) return;

        Integer premuto = PREMUTO.get(player.getUUID());
        // Pressed at 200: fly signals up to 206 are ignored, and take-off is possible from 207.
        if (premuto != null && ora(player) - premuto <= TOCCO_TICKS) return;
        // Landed at 500: no new lift-off before 560. The -RIPRESA default lets a bearer who never
        // landed take off from tick 0.
        if (!IN_VOLO.contains(player.getUUID())
                && ora(player) - ATTERRATO.getOrDefault(player.getUUID(), -RIPRESA) < RIPRESA) return;

        // Sync and permission happen only on a new take-off.
        if (IN_VOLO.add(player.getUUID())) {
            LustNetwork.sendWings(player);
            permessoDiVolo(player, true);
        }
        // Fall distance is reset on every fly signal, also while already flying.
        player.fallDistance = 0;
    }

    /** A charge keeps the wings out and the bearer in flight. */
    static void tieniFuoriDaCarica(ServerPlayer player) {
        if (FUORI.add(player.getUUID())) LustNetwork.sendWings(player);
        permessoDiVolo(player, true);
        player.fallDistance = 0;
        if (IN_VOLO.add(player.getUUID())) LustNetwork.sendWings(player);
    }

    /** Shows the wings and grants flight permission for {@link Zampate}. */
    static void mostraPerZampe(ServerPlayer player) {
        if (FUORI.add(player.getUUID())) LustNetwork.sendWings(player);
        permessoDiVolo(player, true);
    }

    /** Revokes the flight permission after {@link Zampate}; the wings fold
     *  away unless kept out. */
    static void ritiraDopoZampe(ServerPlayer player) {
        permessoDiVolo(player, false);
        if (POSA.contains(player.getUUID())) return;
        if (FUORI.remove(player.getUUID())) LustNetwork.sendWings(player);
    }

    /** Charge over: the wings stay out, the flight ends. */
    static void finitaLaCarica(ServerPlayer player) {
        // After a charge the wings are kept out, as if tapped.
        POSA.add(player.getUUID());
        if (IN_VOLO.remove(player.getUUID())) {
            permessoDiVolo(player, false);
            LustNetwork.sendWings(player);
        }
    }

    /**
     * Bearers whose mayfly was set by the wings, and only those.
     */
    private static final Set<UUID> PERMESSO = new HashSet<>();

    /** Toggles only the flight permission granted by the wings, never one
     *  the bearer already had. */
    private static void permessoDiVolo(ServerPlayer player, boolean vola) {
        Abilities abilita = player.getAbilities();
        if (vola) {
            // When the server allows flight, or the bearer may fly already, nothing is granted or
            // tracked, so revoking later leaves it alone.
            if (player.server.isFlightAllowed() || abilita.mayfly) return;
            abilita.mayfly = true;
            PERMESSO.add(player.getUUID());
            player.onUpdateAbilities();
        } else if (PERMESSO.remove(player.getUUID())) {
            abilita.mayfly = false;
            abilita.flying = false;
            player.onUpdateAbilities();
        }
    }

    /** Takes over an existing flight permission as granted by the wings. */
    static void prendiIlPermesso(ServerPlayer player) {
        // Recorded only when the server does not allow flight, matching what permessoDiVolo would
        // have granted.
        if (player.getAbilities().mayfly && !player.server.isFlightAllowed())
            PERMESSO.add(player.getUUID());
    }

    /** Centro della schiena del portatore. */
    private static Vec3 sacrum(ServerPlayer player) {
        // The horizontal look direction, 0.3 behind. Looking straight up or down normalises to
        // zero, so the point falls on the body axis at half height.
        Vec3 back = player.getLookAngle().multiply(1, 0, 1).normalize().scale(-0.3);
        return player.position().add(back.x, player.getBbHeight() * 0.5, back.z);
    }
}
