// Stand-in for Minecraft's net.minecraft.tags.BiomeTags: the biome tags the mod names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {
    private BiomeTags() {}
    public static final TagKey<Biome> SNOW_GOLEM_MELTS = TagKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("snow_golem_melts"));
}
