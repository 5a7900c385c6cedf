// Stand-in for the core mod's com.alvevo.authcore.api.Plough: going through blocks while a named gate holds.
package com.alvevo.authcore.api;

import com.alvevo.authcore.world.TempBlocks;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class Plough {
    private record On(double maxHardness, String gate, long tick) {}

    /** Gates by name, one map per side (index 0 server, 1 client). */
    @SuppressWarnings("unchecked")
    private static final Map<String, Predicate<Entity>>[] GATES = new Map[] {new HashMap<>(), new HashMap<>()};
    private static final Map<UUID, On> ON = new HashMap<>();

    private Plough() {}

    public static void gate(String name, boolean clientSide, Predicate<Entity> condition) {
        GATES[clientSide ? 1 : 0].put(name, condition);
    }

    /** The entity ploughs this tick, through blocks up to maxHardness, while its gate ("" none) holds. */
    public static void on(Entity entity, double maxHardness, boolean flag, String gate) {
        ON.put(entity.getUUID(), new On(maxHardness, gate, entity.level().getGameTime()));
    }

    /** Whether the entity is ploughing now: switched on this tick and its gate passes on its side. */
    public static boolean ploughing(Entity entity) {
        On on = ON.get(entity.getUUID());
        if (on == null || on.tick() != entity.level().getGameTime()) return false;
        if (on.gate().isEmpty()) return true;
        Predicate<Entity> g = GATES[entity.level().isClientSide() ? 1 : 0].get(on.gate());
        return g != null && g.test(entity);
    }

    /** Breaks (for restoreTicks) the blocks the ploughing player's body moves into this tick. */
    public static void carve(ServerPlayer player, double maxHardness, int restoreTicks, boolean flag) {
        if (!ploughing(player)) return;
        ServerLevel level = player.serverLevel();
        Vec3 to = player.position().add(player.getDeltaMovement());
        double r = player.getBbWidth() / 2;
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(to.x - r, to.y, to.z - r),
                BlockPos.containing(to.x + r, to.y + player.getBbHeight(), to.z + r))) {
            BlockState state = level.getBlockState(pos);
            float h = state.getDestroySpeed(level, pos);
            if (!state.isAir() && h >= 0 && h <= maxHardness) TempBlocks.breakFor(level, pos, true, restoreTicks);
        }
    }
}
