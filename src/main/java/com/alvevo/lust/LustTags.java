package com.alvevo.lust;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;

/**
 * I tag di Lust.
 */
public final class LustTags
{
    /** Gli animali carini. */
    public static final TagKey<EntityType<?>> CUTE = TagKey.create(
        Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath(LustMod.MOD_ID, "cute"));

    /** I tipi che contano come persone. */
    public static final TagKey<EntityType<?>> PERSON = TagKey.create(
        Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath(LustMod.MOD_ID, "person"));

    /** I tipi di danno che contano come morte indiretta. */
    public static final TagKey<DamageType> INDIRECT = TagKey.create(
        Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath(LustMod.MOD_ID, "indirect"));

    /**
     * The keys only name the tags. Their members come from data pack tag files under the
     * reauthlust namespace, and a tag with no file matches nothing.
     */
    private LustTags() {}
}
