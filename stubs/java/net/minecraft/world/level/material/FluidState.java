// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState: a block's fluid (or none).
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(null);
    private final String fluid;
    public FluidState(String fluid) { this.fluid = fluid; }
    public boolean isEmpty() { return fluid == null; }
    public String fluid() { return fluid; }
}
