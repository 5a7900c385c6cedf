// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries: the registries the stand-ins share.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * Only these eight registries exist here, so REGISTRY finds nothing for any other key, such as
 * fluids or block entity types, that Minecraft's BuiltInRegistries provides.
 */
public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    /** Every registry below by its key's id (RegistryAccess reads this; others may add theirs). */
    public static final Registry<Registry<?>> REGISTRY = new MappedRegistry<>(Registries.ROOT);

    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE = add(new DefaultedMappedRegistry<>("pig", Registries.ENTITY_TYPE, BuiltInRegistries::entityTypes));
    public static final Registry<Attribute> ATTRIBUTE = make(Registries.ATTRIBUTE, r -> touch(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH));
    public static final Registry<MobEffect> MOB_EFFECT = make(Registries.MOB_EFFECT, r -> touch(net.minecraft.world.effect.MobEffects.HEAL));
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = make(Registries.PARTICLE_TYPE, r -> touch(ParticleTypes.POOF));
    public static final Registry<SoundEvent> SOUND_EVENT = make(Registries.SOUND_EVENT, r -> touch(SoundEvents.BEE_STING));
    public static final DefaultedRegistry<Block> BLOCK = make(Registries.BLOCK, r -> touch(Blocks.AIR));
    public static final DefaultedRegistry<Item> ITEM = make(Registries.ITEM, r -> touch(Items.AIR));
    public static final Registry<GameEvent> GAME_EVENT = make(Registries.GAME_EVENT, r -> touch(GameEvent.ENTITY_ACTION));

    private static void touch(Object constant) { } // loading the constants' class registers them

    private static <T> MappedRegistry<T> make(net.minecraft.resources.ResourceKey<? extends Registry<T>> key,
                                              java.util.function.Consumer<Registry<T>> bootstrap) {
        return add(new MappedRegistry<>(key, bootstrap));
    }

    private static <R extends MappedRegistry<?>> R add(R r) {
        REGISTRY.add(r.key().location(), r);
        return r;
    }

    private static void entityTypes(Registry<EntityType<?>> r) {
        Object[][] vanilla = {
            {"allay", EntityType.ALLAY},
            {"armor_stand", EntityType.ARMOR_STAND},
            {"axolotl", EntityType.AXOLOTL},
            {"bat", EntityType.BAT},
            {"bee", EntityType.BEE},
            {"blaze", EntityType.BLAZE},
            {"camel", EntityType.CAMEL},
            {"cat", EntityType.CAT},
            {"cave_spider", EntityType.CAVE_SPIDER},
            {"chicken", EntityType.CHICKEN},
            {"cod", EntityType.COD},
            {"cow", EntityType.COW},
            {"creeper", EntityType.CREEPER},
            {"dolphin", EntityType.DOLPHIN},
            {"donkey", EntityType.DONKEY},
            {"drowned", EntityType.DROWNED},
            {"elder_guardian", EntityType.ELDER_GUARDIAN},
            {"enderman", EntityType.ENDERMAN},
            {"endermite", EntityType.ENDERMITE},
            {"ender_dragon", EntityType.ENDER_DRAGON},
            {"evoker", EntityType.EVOKER},
            {"fox", EntityType.FOX},
            {"frog", EntityType.FROG},
            {"ghast", EntityType.GHAST},
            {"giant", EntityType.GIANT},
            {"glow_squid", EntityType.GLOW_SQUID},
            {"goat", EntityType.GOAT},
            {"guardian", EntityType.GUARDIAN},
            {"hoglin", EntityType.HOGLIN},
            {"horse", EntityType.HORSE},
            {"husk", EntityType.HUSK},
            {"illusioner", EntityType.ILLUSIONER},
            {"iron_golem", EntityType.IRON_GOLEM},
            {"llama", EntityType.LLAMA},
            {"magma_cube", EntityType.MAGMA_CUBE},
            {"mooshroom", EntityType.MOOSHROOM},
            {"mule", EntityType.MULE},
            {"ocelot", EntityType.OCELOT},
            {"panda", EntityType.PANDA},
            {"parrot", EntityType.PARROT},
            {"phantom", EntityType.PHANTOM},
            {"pig", EntityType.PIG},
            {"piglin", EntityType.PIGLIN},
            {"piglin_brute", EntityType.PIGLIN_BRUTE},
            {"pillager", EntityType.PILLAGER},
            {"player", EntityType.PLAYER},
            {"polar_bear", EntityType.POLAR_BEAR},
            {"pufferfish", EntityType.PUFFERFISH},
            {"rabbit", EntityType.RABBIT},
            {"ravager", EntityType.RAVAGER},
            {"salmon", EntityType.SALMON},
            {"sheep", EntityType.SHEEP},
            {"shulker", EntityType.SHULKER},
            {"silverfish", EntityType.SILVERFISH},
            {"skeleton", EntityType.SKELETON},
            {"skeleton_horse", EntityType.SKELETON_HORSE},
            {"slime", EntityType.SLIME},
            {"sniffer", EntityType.SNIFFER},
            {"snow_golem", EntityType.SNOW_GOLEM},
            {"spider", EntityType.SPIDER},
            {"squid", EntityType.SQUID},
            {"stray", EntityType.STRAY},
            {"strider", EntityType.STRIDER},
            {"tadpole", EntityType.TADPOLE},
            {"trader_llama", EntityType.TRADER_LLAMA},
            {"tropical_fish", EntityType.TROPICAL_FISH},
            {"turtle", EntityType.TURTLE},
            {"vex", EntityType.VEX},
            {"villager", EntityType.VILLAGER},
            {"vindicator", EntityType.VINDICATOR},
            {"wandering_trader", EntityType.WANDERING_TRADER},
            {"warden", EntityType.WARDEN},
            {"witch", EntityType.WITCH},
            {"wither", EntityType.WITHER},
            {"wither_skeleton", EntityType.WITHER_SKELETON},
            {"wolf", EntityType.WOLF},
            {"zoglin", EntityType.ZOGLIN},
            {"zombie", EntityType.ZOMBIE},
            {"zombie_horse", EntityType.ZOMBIE_HORSE},
            {"zombie_villager", EntityType.ZOMBIE_VILLAGER},
            {"zombified_piglin", EntityType.ZOMBIFIED_PIGLIN},
        };
        // This fills the entity registry with only the mob-like types listed above and skips
        // entries that are still null; Minecraft's entity_type registry holds every entity type,
        // including items, arrows and boats.
        for (Object[] e : vanilla)
            if (e[1] != null) r.add(ResourceLocation.withDefaultNamespace((String) e[0]), (EntityType<?>) e[1]);
    }
}
