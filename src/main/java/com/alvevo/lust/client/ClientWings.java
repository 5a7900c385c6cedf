package com.alvevo.lust.client;

import com.alvevo.lust.LustNetwork;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.joml.Quaternionf;

/**
 * Chi ha le ali fuori, chi vola, con quale assetto e con quanta stamina.
 * Solo client.
 */
public final class ClientWings {
    private ClientWings() {}

    private static final Set<UUID> FUORI = new HashSet<>();
    private static final Set<UUID> VOLO = new HashSet<>();

    public static void accept(LustNetwork.WingsMsg msg) {
        if (msg.out()) FUORI.add(msg.who()); else FUORI.remove(msg.who());
        if (msg.volo()) VOLO.add(msg.who()); else {
            VOLO.remove(msg.who());
            // The pose is dropped on landing, so the next flight starts from its first pose
            // instead of sliding from the old one.
            ASSETTO.remove(msg.who()); // atterrato, l'assetto si butta via
        }
    }

    private static final Map<UUID, Float> STAMINA = new HashMap<>();
    private static final Set<UUID> BOOST = new HashSet<>();

    private static final Map<UUID, Integer> ULTIMO_BOOST = new HashMap<>();

    /** Prevede la stamina tick per tick tra un messaggio del server e
     *  l'altro: cala col boost, risale dopo 20 tick senza. */
    public static void prevedi(UUID chi, int tick) {
        Float ora = STAMINA.get(chi);
        // No prediction happens until a StaminaMsg has given a starting value.
        if (ora == null) return;
        if (BOOST.contains(chi)) {
            ULTIMO_BOOST.put(chi, tick);
            // Drains 1.1 per tick, floored at 0, so full stamina empties in about 91 ticks.
            // Recharge adds 0.8 per tick up to 100, which takes 125 ticks from empty.
            STAMINA.put(chi, Math.max(0f, ora - 1.1f));
        } else if (tick - ULTIMO_BOOST.getOrDefault(chi, -20) > 20) {
            // ricarica solo dopo 20 tick dall'ultimo boost
            STAMINA.put(chi, Math.min(100f, ora + 0.8f));
        }
    }

    public static void stamina(LustNetwork.StaminaMsg msg) {
        // The server value always overwrites the prediction.
        STAMINA.put(msg.who(), msg.stamina());
        if (msg.boost()) BOOST.add(msg.who()); else BOOST.remove(msg.who());
    }

    /** La stamina di chi, 100 se non se ne sa niente. */
    public static float stamina(UUID who) {
        return STAMINA.getOrDefault(who, 100f);
    }

    public static boolean boost(UUID who) { return BOOST.contains(who); }

    private static final Map<UUID, Quaternionf[]> ASSETTO = new HashMap<>();

    /** Gli ultimi due assetti ricevuti: il render li interpola. */
    public static void assetto(LustNetwork.AssettoMsg msg) {
        Quaternionf nuova = new Quaternionf(
                msg.x(), msg.y(), msg.z(), msg.w());
        Quaternionf[] coppia = ASSETTO.get(msg.who());
        // The first pose is stored twice, so interpolation returns it at any partialTick.
        if (coppia == null)
            ASSETTO.put(msg.who(), new Quaternionf[] {
                    new Quaternionf(nuova), nuova });
        else { coppia[0] = coppia[1]; coppia[1] = nuova; }
    }

    /** L'assetto al partialTick giusto, o null se non gli è arrivato niente.
     *  Si lavora su una copia: slerp muta il quaternione. */
    static Quaternionf assetto(UUID who, float partialTick) {
        Quaternionf[] coppia = ASSETTO.get(who);
        return coppia == null ? null
                : new Quaternionf(coppia[0]).slerp(coppia[1], partialTick);
    }

    /** Chi vola, chi ha le ali fuori. */
    static boolean inVolo(UUID who) { return VOLO.contains(who); }

    static boolean out(UUID who) { return FUORI.contains(who); }

    public static void forget() {
        FUORI.clear();
        VOLO.clear();
        STAMINA.clear();
        BOOST.clear();
        ULTIMO_BOOST.clear();
        ASSETTO.clear();
    }
}
