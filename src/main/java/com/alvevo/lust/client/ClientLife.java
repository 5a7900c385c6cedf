package com.alvevo.lust.client;

/**
 * La vita vista dal client: i punti, il massimo e se sta rinascendo.
 */
public final class ClientLife {
    private static float points;
    private static float max;
    private static boolean reviving;

    private ClientLife() {
    }

    public static void set(float newPoints, float newMax, boolean newReviving) {
        points = newPoints;
        max = newMax;
        reviving = newReviving;
    }

    public static float points() {
        return points;
    }

    public static float max() {
        return max;
    }

    public static boolean reviving() {
        return reviving;
    }

    /** Attiva solo se c'è un massimo positivo. */
    public static boolean active() {
        // Zero or negative means no data. Max is 0 until the first set().
        return max > 0;
    }
}
