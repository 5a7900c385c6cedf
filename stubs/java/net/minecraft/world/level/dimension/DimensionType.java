// Stand-in for Minecraft's net.minecraft.world.level.dimension.DimensionType: a dimension's rules.
package net.minecraft.world.level.dimension;

/**
 * Only four of Minecraft's dimension fields exist here.
 */
public record DimensionType(boolean hasSkyLight, boolean ultraWarm, boolean natural, boolean piglinSafe) {
    public static final DimensionType OVERWORLD = new DimensionType(true, false, true, false);
    public static final DimensionType NETHER = new DimensionType(false, true, false, true);
    public static final DimensionType END = new DimensionType(false, false, false, false);
}
