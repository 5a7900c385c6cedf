package com.alvevo.lust.rules;

public final class LifePool {

    /** Quanto vale una vita nel portafoglio. */
    public static final float POINTS_PER_LIFE = 20f;

    public static final int   REGEN_DELAY_TICKS = 20;    // 1 s di pace prima che torni
    /**
     * 0.41666666 per tick at 20 ticks per second gives about 8.33 per second, so a full life of 20
     * points refills in 2.4 s.
     */
    public static final float HEAL_PER_TICK     = 0.41666666f; // ~8.33 al secondo
    public static final float ALIVE_EPSILON     = 0.001f;

    public static final int   THRESHOLD      = 80;
    public static final int   MAX_AFFINITY   = 100;
    public static final float REVIVING_MULTIPLIER = 1.5f;

    /** Vite interpolate tra la soglia e l'affinità massima, convertite in punti. */
    public static float maxPoints(int affinity, int livesAtThreshold, int livesAtMax) {
        // Affinity is clamped to 80..100. Example: affinity 90, 1 life at threshold and 3 at max
        // gives 2 lives, which is 40 points.
        int a = Math.max(THRESHOLD, Math.min(MAX_AFFINITY, affinity));
        float vite = livesAtThreshold
                + (livesAtMax - livesAtThreshold) * (a - THRESHOLD) / (float) (MAX_AFFINITY - THRESHOLD);
        return vite * POINTS_PER_LIFE;
    }

    /**
     * Quanto costa un colpo.
     */
    public static float cost(float incomingDamage) {
        return cost(incomingDamage, false);
    }

    /** Durante la rianimazione il costo è moltiplicato e il tetto alzato. */
    public static float cost(float incomingDamage, boolean reviving) {
        // Normally one hit costs at most one life (20). While reviving, damage is multiplied by
        // 1.5 and capped at 30: damage 30 costs 30, not 45.
        float capacity = reviving ? POINTS_PER_LIFE * REVIVING_MULTIPLIER : POINTS_PER_LIFE;
        float baseCost = Math.max(0f, incomingDamage) * (reviving ? REVIVING_MULTIPLIER : 1f);
        return Math.min(baseCost, capacity);
    }

    /** Come {@link #hit}, ma il tetto del costo scala con il peso indicato. */
    public static Hit hitWeighed(float pool, float health, float incomingDamage, float multiplier) {
        boolean fatal = incomingDamage >= health;
        if (pool <= 0f) return new Hit(0f, fatal, false);
        // Multipliers below 1 count as 1. Only the cap scales with the multiplier; the damage
        // itself does not.
        float capacity = POINTS_PER_LIFE * Math.max(1f, multiplier);
        float cost = Math.min(Math.max(0f, incomingDamage), capacity);
        if (!fatal) {
            return new Hit(Math.max(0f, pool - cost), false, false);
        }
        if (pool >= cost) {
            return new Hit(pool - cost, true, true);   // il portafoglio copre il colpo mortale
        }
        return new Hit(0f, true, false);                // il portafoglio non ce la fa: si muore
    }

    public static Hit hit(float pool, float health, float incomingDamage) {
        return hit(pool, health, incomingDamage, false);
    }

    /** Esito di un colpo. {@code lethal} = il danno raggiunge la salute;
        {@code survived} = il portafoglio ha coperto il colpo mortale. */
    public record Hit(float pool, boolean lethal, boolean survived) {}

    public static Hit hit(float pool, float health, float incomingDamage, boolean reviving) {
        boolean fatalRaw = incomingDamage >= health;
        // An empty pool gives no cover, but the lethal flag is still reported.
        if (pool <= 0f) {
            // il portafoglio era già a zero: nessuna protezione
            return new Hit(0f, fatalRaw, false);
        }
        float spesa = cost(incomingDamage, reviving);
        if (!fatalRaw) {
            // il portafoglio paga
            return new Hit(Math.max(0f, pool - spesa), false, false);
        }
        // A pool exactly equal to the cost survives and is left at zero.
        if (pool >= spesa) {
            return new Hit(pool - spesa, true, true);   // copre la botta mortale
        }
        return new Hit(0f, true, false);                // non ce la fa: si muore, portafoglio azzerato
    }

    /** Punti per tick perché in {@code minutes} minuti torni una vita. */
    public static float timeRefillPerTick(double minutes) {
        // Ticks in the window are minutes × 60 × 20. Example: 5 minutes is 6000 ticks, so about
        // 0.00333 per tick.
        return (float) (POINTS_PER_LIFE / (minutes * 60.0 * 20.0));
    }

    /**
     * Aggiunge punti al portafoglio. Mai sopra il massimo, mai sotto zero.
     */
    public static float add(float pool, float delta, float max) {
        return Math.min(max, Math.max(0f, pool + delta));
    }

    /**
     * Il portafoglio torna a crescere dopo un po' di pace.
     */
    public static boolean shouldRegenerate(float pool, long gameTime, long lastDamageTime) {
        // An empty pool never restarts this way, and the pool must also have had 20 ticks without
        // damage.
        return pool > 0f && (gameTime - lastDamageTime) >= REGEN_DELAY_TICKS;
    }

    /**
     * Quanti mezzi-cuori mostra la slot.
     */
    public static int displayedHalfHearts(float health) {
        // Rounds down: 7.9 health shows 7 half-hearts.
        return (int) Math.floor(health);
    }

    private LifePool() {}
}
