package com.alvevo.lust;

import com.alvevo.lust.rules.Blame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Le tracce per dare la colpa: chi ha messo una trappola e dove, e chi ha
 * colpito chi, per ultimo.
 */
public final class Evidence {
    /** Una trappola piazzata: da chi, in che dimensione, dove e quando. */
    private record Placed(UUID placer, ResourceKey<Level> level, BlockPos pos, long at) {}

    /**
     * Pruned only inside trap and trapsNear; no other code removes entries.
     */
    private static final List<Placed> TRAPS = new ArrayList<>();
    /**
     * victim -> attacker -> game time of the last hit. Entries stay until forget(victim).
     */
    private static final Map<UUID, Map<UUID, Long>> TOUCHES = new HashMap<>();

    private Evidence() {}

    /** Una trappola piazzata: ce l&rsquo;ha messa {@code placer}, qui, adesso. */
    public static void trap(UUID placer, ServerLevel level, BlockPos pos) {
        long now = level.getGameTime();
        // Old traps are dropped before the new one is added, so the list does not grow without
        // bound.
        prune(now);
        TRAPS.add(new Placed(placer, level.dimension(), pos.immutable(), now));
    }

    /**
     * Le trappole nella stessa dimensione a non più di quattro blocchi da
     * {@code at}, con chi le ha messe, la distanza e quando.
     */
    public static List<Blame.Trap> trapsNear(ServerLevel level, Vec3 at, long now) {
        prune(now);
        List<Blame.Trap> near = new ArrayList<>();
        for (Placed p : TRAPS) {
            if (!p.level().equals(level.dimension())) continue;
            double d = Vec3.atCenterOf(p.pos()).distanceTo(at);
            // Measured from the block centre; exactly 4.0 still counts.
            if (d <= 4.0) near.add(new Blame.Trap(p.placer(), d, p.at()));
        }
        return near;
    }

    /** {@code player} ha colpito {@code victim} adesso; sostituisce il colpo precedente. */
    public static void touch(UUID victim, UUID player, long now) {
        TOUCHES.computeIfAbsent(victim, v -> new HashMap<>()).put(player, now);
    }

    /** Quando {@code player} ha colpito per l&rsquo;ultima volta {@code victim}, o {@link Long#MIN_VALUE}. */
    public static long lastTouch(UUID victim, UUID player) {
        Map<UUID, Long> byPlayer = TOUCHES.get(victim);
        if (byPlayer == null) return Long.MIN_VALUE;
        return byPlayer.getOrDefault(player, Long.MIN_VALUE);
    }

    /** La questione si è chiusa: si butta via la traccia. */
    public static void forget(UUID victim) {
        TOUCHES.remove(victim);
    }

    /** Dopo dieci minuti una trappola non incolpa più nessuno. */
    private static void prune(long now) {
        // 12,000 ticks at 20 per second is 600 s. The test is strict, so a trap exactly 12,000
        // ticks old still counts.
        TRAPS.removeIf(p -> now - p.at() > 12_000L);
    }
}
