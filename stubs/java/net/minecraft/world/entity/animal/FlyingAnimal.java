// Stand-in for Minecraft's net.minecraft.world.entity.animal.FlyingAnimal: marker of flying animals.
package net.minecraft.world.entity.animal;

public interface FlyingAnimal {}
