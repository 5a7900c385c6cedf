// Stand-in for Minecraft's net.minecraft.world.entity.player.Abilities: the player's ability flags and speeds.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable, flying, mayfly, instabuild, mayBuild = true;
    private float flyingSpeed = 0.05F, walkingSpeed = 0.1F;

}
