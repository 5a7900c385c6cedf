// Stand-in for Minecraft's net.minecraft.tags.BlockTags: the block tags the mod names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Only two of the game's block tags are declared here.
 */
public final class BlockTags {
    private BlockTags() {}
    public static final TagKey<Block> DAMPENS_VIBRATIONS = create("dampens_vibrations");
    public static final TagKey<Block> STRIDER_WARM_BLOCKS = create("strider_warm_blocks");
    private static TagKey<Block> create(String name) { return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name)); }
}
