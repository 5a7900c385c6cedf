// Stand-in for Minecraft's net.minecraft.world.entity.ai.memory.MemoryModuleType: a named key.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.world.entity.LivingEntity;

public final class MemoryModuleType<U> {
    public static final MemoryModuleType<LivingEntity> NEAREST_HOSTILE = new MemoryModuleType<>("nearest_hostile");

    private final String name;
    private MemoryModuleType(String name) { this.name = name; }
    /**
     * Prefix fixed here, while Minecraft reads the registry key.
     */
    @Override public String toString() { return "minecraft:" + name; }
}
