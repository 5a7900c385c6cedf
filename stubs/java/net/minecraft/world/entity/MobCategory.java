// Stand-in for Minecraft's net.minecraft.world.entity.MobCategory: spawn groups with their names.
package net.minecraft.world.entity;

/**
 * The game's spawn caps, persistence and despawn distances are absent here.
 */
public enum MobCategory {
    MONSTER("monster", true), CREATURE("creature", false), AMBIENT("ambient", false), AXOLOTLS("axolotls", false),
    UNDERGROUND_WATER_CREATURE("underground_water_creature", false), WATER_CREATURE("water_creature", false),
    WATER_AMBIENT("water_ambient", false), MISC("misc", false);

    private final String name;
    private final boolean isFriendly;
    MobCategory(String name, boolean hostile) { this.name = name; this.isFriendly = !hostile; }
    public String getName() { return name; }
    public boolean isFriendly() { return isFriendly; }
}
