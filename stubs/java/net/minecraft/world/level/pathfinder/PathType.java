// Stand-in for Minecraft's net.minecraft.world.level.pathfinder.PathType: kinds of path nodes.
package net.minecraft.world.level.pathfinder;

/**
 * Only a subset of Minecraft's PathType constants; the real enum has more, such as STICKY_HONEY.
 */
public enum PathType {
    BLOCKED(-1f), OPEN(0f), WALKABLE(0f), TRAPDOOR(0f), FENCE(-1f), LAVA(-1f), WATER(8f), WATER_BORDER(8f),
    RAIL(0f), LEAVES(-1f), DANGER_FIRE(8f), DAMAGE_FIRE(16f), DANGER_OTHER(8f), DAMAGE_OTHER(-1f), DOOR_OPEN(0f),
    DOOR_WOOD_CLOSED(-1f), DOOR_IRON_CLOSED(-1f), BREACH(4f), POWDER_SNOW(-1f);
    private final float malus;
    PathType(float malus) { this.malus = malus; }
    public float getMalus() { return malus; }
}
