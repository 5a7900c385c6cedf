// Stand-in for the core mod's com.alvevo.authcore.Madness: madness amount to stage (0..3).
package com.alvevo.authcore;

public final class Madness {
    /** Madness points per stage. */
    static final int PER_STAGE = 20;

    private Madness() {}

    public static int stageOf(int madness) { return Math.max(0, Math.min(3, madness / PER_STAGE)); }
}
