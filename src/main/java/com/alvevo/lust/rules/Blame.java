/*
 * Picks the player to hold responsible: the given causing player if non-null, else the placer of
 * the nearest qualifying trap, else the nearest in-sight witness within WITNESS_RADIUS. A player
 * chosen this way is cleared, giving null, when lastTouch reports a recent contact.
 */
package com.alvevo.lust.rules;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.ToLongFunction;

public final class Blame {

    public static final double TRAP_RADIUS = 4.0;
    /**
     * Same time units as now; a trap placed at 0 still counts at now 12000 but not at 12001.
     */
    public static final long TRAP_MEMORY = 12_000L;
    public static final double WITNESS_RADIUS = 8.0;
    public static final long TOUCH_WINDOW = 200L;
    public record Trap(UUID placer, double distance, long placedAt) {}
    public record Witness(UUID player, double distance, boolean inSight) {}

    private Blame() {
    }

    public static UUID blame(UUID causingPlayer, List<Trap> traps,
                             List<Witness> witnesses, long now,
                             ToLongFunction<UUID> lastTouch) {
        UUID who = causingPlayer;
        if (who == null) {
            // Both limits are inclusive, so a trap at distance exactly 4.0 qualifies.
            who = traps.stream()
                    .filter(t -> t.distance() <= TRAP_RADIUS &&
                            now - t.placedAt() <= TRAP_MEMORY)
                    .min(Comparator.comparingDouble(Trap::distance))
                    .map(Trap::placer).orElse(null);
        }
        if (who == null) {
            who = witnesses.stream()
                    .filter(w -> w.distance() <= WITNESS_RADIUS && w.inSight())
                    .min(Comparator.comparingDouble(Witness::distance))
                    .map(Witness::player).orElse(null);
        }
        if (who == null) return null;
        // un contatto troppo recente con il colpevole annulla la colpa
        long touched = lastTouch.applyAsLong(who);
        // Long.MIN_VALUE means no recorded touch, and skipping it also avoids overflow in now
        // minus touched; for touched 900 and now 1000, the gap of 100 is under 200.
        if (touched != Long.MIN_VALUE && now - touched < TOUCH_WINDOW) {
            return null;
        }
        return who;
    }
}
