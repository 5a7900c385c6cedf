package com.alvevo.lust.client;

import com.alvevo.lust.LustNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.EntityType;

/**
 * La trasfigurazione in corso, lato cliente: per ogni giocatore il tipo della forma, il
 * verso, il tick di partenza, la scala e la durata.
 */
public final class ClientCarne {

    public record Anim(EntityType<?> type, boolean forward, long startTime, float scale, int ticks) {
        /**
         * Ticks since start plus the partial tick: 12 ticks in at 0.25 gives 12.25.
         */
        public float elapsed(long now, float partialTick) { return (now - startTime) + partialTick; }
    }

    private static final Map<UUID, Anim> RUNNING = new HashMap<>();

    private ClientCarne() {}

    public static void accept(LustNetwork.CarneMsg msg) {
        // An id naming no known type clears the player's animation instead of storing one.
        net.minecraft.world.entity.EntityType.byString(msg.typeId())
                .ifPresentOrElse(
                        t -> RUNNING.put(msg.who(), new Anim(t, msg.forward(), msg.startTime(), msg.scale(), msg.ticks())),
                        () -> RUNNING.remove(msg.who())); // tipo sconosciuto = fine
    }

    /** L'animazione in corso, se c'e' e non e' ancora scaduta. */
    public static Anim of(UUID who, long now) {
        Anim a = RUNNING.get(who);
        if (a == null) return null;
        // Still valid when exactly ticks have passed. After that, the entry is removed on read.
        if (now - a.startTime() > a.ticks()) { RUNNING.remove(who); return null; }
        return a;
    }

    /** Dimentica tutte le animazioni in corso. */
    public static void forget() { RUNNING.clear(); }
}
