// Stand-in for Minecraft's LevelRenderer: light at a block is always full (no light is computed).
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class LevelRenderer {
    public static int getLightColor(Level level, BlockPos pos) { return LightTexture.FULL_BRIGHT; }
}
