// Stand-in for Minecraft's BlockColors: no block is tinted (-1).
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {
    public int getColor(BlockState state, Level level, BlockPos pos, int tintIndex) { return -1; }
}
