// Stand-in for the core mod's com.alvevo.authcore.voxel.common.ServerRagdollManager: moves the ragdolls
// (pinned parts hold it at the pin, otherwise it falls until it rests on a block).
package com.alvevo.authcore.voxel.common;

import com.alvevo.authcore.voxel.common.entity.PlayerRagdollEntity;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class ServerRagdollManager {
    /** Pinned parts, and the height of the ground it was laid on (the world has no terrain of its own). */
    private record Tracked(Map<VoxelBodyPart, Vec3> pins, double floor) {}

    private static final Map<PlayerRagdollEntity, Tracked> RAGDOLLS = new IdentityHashMap<>();

    private ServerRagdollManager() {}

    public static void track(PlayerRagdollEntity ragdoll) {
        RAGDOLLS.putIfAbsent(ragdoll, new Tracked(new EnumMap<>(VoxelBodyPart.class), ragdoll.getY()));
    }

    public static void pin(PlayerRagdollEntity ragdoll, VoxelBodyPart part, Vec3 worldPos) {
        track(ragdoll);
        RAGDOLLS.get(ragdoll).pins().put(part, worldPos);
    }

    public static void unpinAll(PlayerRagdollEntity ragdoll) {
        Tracked t = RAGDOLLS.get(ragdoll);
        if (t != null) t.pins().clear();
    }

    /** Adds the impulse (capped at maxSpeed) and, if wake, lifts it off the ground. */
    public static void applyImpactImpulse(PlayerRagdollEntity ragdoll, Vec3 at, Vec3 impulse, float maxSpeed, boolean wake) {
        Vec3 v = ragdoll.getDeltaMovement().add(impulse);
        if (v.length() > maxSpeed) v = v.normalize().scale(maxSpeed);
        ragdoll.setDeltaMovement(v);
        if (wake) ragdoll.setOnGround(false);
    }

    public static void tick() {
        RAGDOLLS.entrySet().removeIf(e -> e.getKey().isRemoved());
        RAGDOLLS.forEach((r, t) -> {
            Map<VoxelBodyPart, Vec3> pins = t.pins();
            if (!pins.isEmpty()) {
                Vec3 at = pins.getOrDefault(VoxelBodyPart.BODY, pins.values().iterator().next());
                r.setPos(at.x, at.y, at.z);
                r.setDeltaMovement(Vec3.ZERO);
                r.setOnGround(false);
            } else if (!r.onGround()) r.setOnGround(fall(r, t.floor()));
        });
    }

    /** One tick of falling with drag; true once it rests on a block or on the floor height given. */
    static boolean fall(Entity e, double floor) {
        Vec3 v = e.getDeltaMovement().add(0, -0.04, 0).scale(0.98);
        Vec3 to = e.position().add(v);
        BlockPos below = BlockPos.containing(to.x, to.y, to.z);
        boolean block = !e.level().getBlockState(below).isAir();
        if (block || to.y <= floor) {
            e.setPos(to.x, Math.max(floor, block ? below.getY() + 1 : to.y), to.z);
            e.setDeltaMovement(Vec3.ZERO);
            return true;
        }
        e.setPos(to.x, to.y, to.z);
        e.setDeltaMovement(v);
        return false;
    }
}
