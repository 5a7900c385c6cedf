// Stand-in for the core mod's com.alvevo.authcore.voxel.common.ServerDetachedPartManager: flying body parts
// fall until they rest and are cleared away after a while, unless untracked.
package com.alvevo.authcore.voxel.common;

import com.alvevo.authcore.voxel.common.entity.DetachedBodyPartEntity;
import java.util.IdentityHashMap;
import java.util.Map;

public final class ServerDetachedPartManager {
    private static final int LIFETIME = 1200;
    /** Ticks lived, and the height of the ground it falls to (where its player stood). */
    private static final class Tracked { int age; final double floor; Tracked(double floor) { this.floor = floor; } }

    private static final Map<DetachedBodyPartEntity, Tracked> PARTS = new IdentityHashMap<>();

    private ServerDetachedPartManager() {}

    public static void track(DetachedBodyPartEntity part, double floor) { PARTS.put(part, new Tracked(floor)); }

    public static void untrack(DetachedBodyPartEntity part) { PARTS.remove(part); }

    public static void tick() {
        PARTS.entrySet().removeIf(e -> e.getKey().isRemoved());
        PARTS.forEach((part, t) -> {
            if (!part.onGround()) part.setOnGround(ServerRagdollManager.fall(part, t.floor));
            t.age++;
        });
        PARTS.entrySet().removeIf(e -> {
            if (e.getValue().age < LIFETIME) return false;
            e.getKey().discard();
            return true;
        });
    }
}
