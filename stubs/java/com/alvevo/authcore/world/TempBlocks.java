// Stand-in for the core mod's com.alvevo.authcore.world.TempBlocks: blocks broken for a while, then put back
// (if the place is still empty). Driven by CoreTicks.
package com.alvevo.authcore.world;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class TempBlocks {
    private static final int RESTORE_TICKS = 600;

    private record Broken(ServerLevel level, BlockPos pos, BlockState state, long restoreAt) {}

    private static final List<Broken> BROKEN = new ArrayList<>();

    private TempBlocks() {}

    public static boolean breakBlock(ServerLevel level, BlockPos pos, boolean effects) {
        return breakFor(level, pos, effects, RESTORE_TICKS);
    }

    /** Breaks the block for `ticks`; false for air or an unbreakable block. */
    public static boolean breakFor(ServerLevel level, BlockPos pos, boolean effects, int ticks) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.getDestroySpeed(level, pos) < 0) return false;
        BlockPos at = pos.immutable();
        BROKEN.add(new Broken(level, at, state, level.getGameTime() + ticks));
        level.setBlockAndUpdate(at, Blocks.AIR.defaultBlockState());
        return true;
    }

    public static void tick() {
        BROKEN.removeIf(b -> {
            if (b.level().getGameTime() < b.restoreAt()) return false;
            if (b.level().getBlockState(b.pos()).isAir()) b.level().setBlockAndUpdate(b.pos(), b.state());
            return true;
        });
    }
}
