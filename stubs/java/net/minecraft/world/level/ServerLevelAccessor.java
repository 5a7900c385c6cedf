// Stand-in for Minecraft's net.minecraft.world.level.ServerLevelAccessor: a world mobs are spawned into
// (every stand-in Level is one).
package net.minecraft.world.level;

public interface ServerLevelAccessor extends LevelAccessor {
}
