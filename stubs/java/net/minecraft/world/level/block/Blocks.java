// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the blocks the mod names (air first: id 0).
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Blocks {
    private Blocks() {}
    public static final Block AIR = register("air", Block.Properties.of().air());
    public static final Block STONE = register("stone", Block.Properties.of().strength(1.5f));
    public static final Block WATER = register("water", Block.Properties.of().strength(100f).liquid("water"));
    public static final Block LAVA = register("lava", Block.Properties.of().strength(100f).liquid("lava"));
    public static final Block SNOW = register("snow", Block.Properties.of().strength(0.1f).needsSupport());
    public static final Block POWDER_SNOW = register("powder_snow", Block.Properties.of().strength(0.25f).noCollission());
    public static final Block TNT = register("tnt", Block.Properties.of().strength(0f));
    public static final Block MAGMA_BLOCK = register("magma_block", Block.Properties.of().strength(0.5f));
    /**
     * Cactus here survives on any colliding block below, unlike Minecraft, which needs sand or
     * another cactus below it and no solid block beside it.
     */
    public static final Block CACTUS = register("cactus", Block.Properties.of().strength(0.4f).needsSupport());
    public static final Block POINTED_DRIPSTONE = register("pointed_dripstone", Block.Properties.of().strength(1.5f).needsSupport());

    private static Block register(String id, Block.Properties p) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), new Block(p));
    }
}
