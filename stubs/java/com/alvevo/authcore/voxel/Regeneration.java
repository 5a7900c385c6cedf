// Stand-in for the core mod's com.alvevo.authcore.voxel.Regeneration: regrowth of missing voxels over ticks
// (bone first, then flesh, then shell), driven by CoreTicks.
package com.alvevo.authcore.voxel;

import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import com.alvevo.authcore.voxel.common.VoxelDamageManager;
import com.alvevo.authcore.voxel.common.VoxelDamageState;
import java.util.Arrays;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Regeneration {
    /** Voxels regrown per part per tick at speed 1. */
    private static final float PER_TICK = 6f;

    private static final class Job {
        final float speed;
        final Set<VoxelBodyPart> excluded;
        float budget;
        Job(float speed, Set<VoxelBodyPart> excluded) { this.speed = speed; this.excluded = excluded; }
    }

    private static final Map<UUID, Job> JOBS = new HashMap<>();

    private Regeneration() {}

    public static void start(UUID playerId, float speed) { start(playerId, speed, Set.of()); }

    public static void start(UUID playerId, float speed, Set<VoxelBodyPart> excluded) {
        Set<VoxelBodyPart> ex = EnumSet.noneOf(VoxelBodyPart.class);
        ex.addAll(excluded);
        JOBS.put(playerId, new Job(speed, ex));
    }

    public static void cancel(UUID playerId) { JOBS.remove(playerId); }

    public static boolean isRunning(UUID playerId) { return JOBS.containsKey(playerId); }

    public static void tick() {
        JOBS.entrySet().removeIf(e -> step(e.getKey(), e.getValue()));
    }

    /** One tick of a job; true when every part it regrows is whole again. */
    private static boolean step(UUID id, Job job) {
        VoxelDamageState s = VoxelDamageManager.serverState(id);
        job.budget += job.speed * PER_TICK;
        int n = (int) job.budget;
        job.budget -= n;
        boolean done = true;
        for (VoxelBodyPart part : VoxelBodyPart.values()) {
            if (job.excluded.contains(part)) continue;
            int left = n;
            left = grow(s.skeleton(part), part.skeletonMask(), left);
            left = grow(s.flesh(part), part.createFreshFleshMask(), left);
            left = grow(s.shell(part), part.createFreshShellMask(), left);
            if (left > 0) Arrays.fill(s.blood(part), (byte) 0);
            else done = false;
        }
        VoxelDamageManager.sync(id);
        return done;
    }

    /** Sets up to n missing bits of fresh in live; returns what is left of n (n > 0 means nothing was missing). */
    private static int grow(BitSet live, BitSet fresh, int n) {
        for (int i = fresh.nextSetBit(0); i >= 0 && n > 0; i = fresh.nextSetBit(i + 1)) {
            if (!live.get(i)) { live.set(i); n--; }
        }
        return n;
    }
}
