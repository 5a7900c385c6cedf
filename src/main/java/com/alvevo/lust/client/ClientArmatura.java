package com.alvevo.lust.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * La crescita dei pezzi d'armatura lato cliente: per ogni entita' e slot si ricorda il
 * tick in cui il pezzo e' nato, e la crescita si calcola da li'.
 */
public final class ClientArmatura {

    /** Durata della crescita di un pezzo, in tick. */
    static final int DURATA = 20;

    /**
     * Keyed by entity id. Each array holds one start tick per EquipmentSlot ordinal, and 0 means
     * no growth is being followed.
     */
    private static final Map<Integer, long[]> INIZI = new HashMap<>();

    private ClientArmatura() {}

    /** Un pezzo nasce: si segna il tick di partenza per l'entita' e lo slot. */
    public static void nasce(int chi, int slot) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // slot must be an EquipmentSlot ordinal. A new birth in the same slot restarts its growth.
        INIZI.computeIfAbsent(chi, k -> new long[EquipmentSlot.values().length])[slot] =
                mc.level.getGameTime();
    }

    /** La crescita del singolo pezzo, da 0 a 1; 1 fisso fuori finestra. */
    static float crescita(AbstractClientPlayer p, EquipmentSlot slot, float partialTick) {
        long[] inizi = INIZI.get(p.getId());
        if (inizi == null || inizi[slot.ordinal()] == 0L) return 1f;
        // 10 ticks after birth with partial tick 0.5 gives 10.5/20 = 0.525.
        float t = (p.level().getGameTime() - inizi[slot.ordinal()] + partialTick) / DURATA;
        if (t >= 1f) {
            inizi[slot.ordinal()] = 0L; // crescita finita: lo slot non si segue piu'
            return 1f;
        }
        return Math.max(0f, t);
    }

    /** Se qualche pezzo del giocatore sta ancora crescendo. */
    static boolean inCorso(AbstractClientPlayer p) {
        long[] inizi = INIZI.get(p.getId());
        if (inizi == null) return false;
        long adesso = p.level().getGameTime();
        // Counts whole ticks only and clears nothing; crescita does the clearing.
        for (long inizio : inizi)
            if (inizio != 0L && adesso - inizio < DURATA) return true;
        return false;
    }

    /** Dimentica tutte le crescite in corso. */
    static void pulisci() {
        INIZI.clear();
    }
}
