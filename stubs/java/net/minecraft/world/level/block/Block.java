// Stand-in for Minecraft's net.minecraft.world.level.block.Block: a block kind with its one state and a few properties.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private static final List<BlockState> BY_ID = new ArrayList<>();
    final Properties properties;
    private final BlockState defaultState;

    public Block(Properties properties) {
        this.properties = properties;
        // Each block has only this one state, unlike Minecraft, where a block has one state for
        // each combination of its property values.
        this.defaultState = new BlockState(this);
        synchronized (BY_ID) { BY_ID.add(defaultState); }
    }

    public BlockState defaultBlockState() { return defaultState; }
    public Properties properties() { return properties; }
    public float defaultDestroyTime() { return properties.destroyTime; }

    public static int getId(BlockState state) {
        if (state == null) return 0;
        Blocks.AIR.properties(); // the vanilla blocks come first
        synchronized (BY_ID) { int i = BY_ID.indexOf(state); return Math.max(i, 0); }
    }
    public static BlockState stateById(int id) {
        Blocks.AIR.properties();
        synchronized (BY_ID) { return id >= 0 && id < BY_ID.size() ? BY_ID.get(id) : Blocks.AIR.defaultBlockState(); }
    }

    @Override public String toString() {
        net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + id + "}";
    }

    public static class Properties {
        float destroyTime;
        boolean air, collision = true, needsSupport;
        String fluid;
        public static Properties of() { return new Properties(); }
        public Properties strength(float destroyTime) { this.destroyTime = destroyTime; return this; }
        public Properties noCollission() { collision = false; return this; }
        public Properties air() { air = true; collision = false; return this; }
        /** Survives only on a block with collision below it. */
        public Properties needsSupport() { needsSupport = true; return this; }
        public Properties liquid(String fluid) { this.fluid = fluid; collision = false; return this; }
        public boolean isAir() { return air; }
        public boolean hasCollision() { return collision; }
        public boolean isSupported() { return needsSupport; }
        public String fluid() { return fluid; }
    }
}
