// Stand-in for Minecraft's net.minecraft.world.entity.monster.Enemy: marker of hostile creatures.
package net.minecraft.world.entity.monster;

public interface Enemy {}
