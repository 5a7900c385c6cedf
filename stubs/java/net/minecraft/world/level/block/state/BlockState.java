// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState: a block's (single) state.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final FluidState fluid;

    public BlockState(Block block) {
        this.block = block;
        this.fluid = block.properties().fluid() == null ? FluidState.EMPTY : new FluidState(block.properties().fluid());
    }

    public Block getBlock() { return block; }
    public boolean is(Block b) { return block == b; }
    public boolean is(TagKey<Block> tag) { return tag.contains(BuiltInRegistries.BLOCK.getKey(block)); }
    public boolean isAir() { return block.properties().isAir(); }
    public boolean hasCollision() { return block.properties().hasCollision(); }
    public FluidState getFluidState() { return fluid; }
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return block.defaultDestroyTime(); }
    /**
     * Every colliding block gets a full-cube shape and every other block gets none, unlike
     * Minecraft, where shapes such as a cactus's or pointed dripstone's are smaller than a cube.
     */
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return hasCollision() ? Shapes.block() : Shapes.empty(); }
    public boolean isSolidRender(BlockGetter level, BlockPos pos) { return hasCollision(); }
    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return !block.properties().isSupported() || level.getBlockState(pos.below()).hasCollision();
    }
    @Override public String toString() { return block.toString(); }
}
