// Stand-in for Minecraft's net.minecraft.world.entity.EntityType: a factory, category and size per kind of entity;
// the vanilla kinds the mod names (their ids live in BuiltInRegistries.ENTITY_TYPE).
package net.minecraft.world.entity;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cod;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Dolphin;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.MushroomCow;
import net.minecraft.world.entity.animal.Ocelot;
import net.minecraft.world.entity.animal.Panda;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.PolarBear;
import net.minecraft.world.entity.animal.Pufferfish;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.Salmon;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.animal.Squid;
import net.minecraft.world.entity.animal.TropicalFish;
import net.minecraft.world.entity.animal.Turtle;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.frog.Tadpole;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.animal.horse.Donkey;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.animal.horse.Mule;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraft.world.entity.animal.horse.TraderLlama;
import net.minecraft.world.entity.animal.horse.ZombieHorse;
import net.minecraft.world.entity.animal.sniffer.Sniffer;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.CaveSpider;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Giant;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Illusioner;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.monster.Strider;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;

public class EntityType<T extends Entity> {
    /**
     * None of these kinds sets a tracking range or update interval, so each keeps the builder
     * defaults of 5 and 3. Minecraft gives many kinds their own values; players, for example,
     * track from 32 and update every 2 ticks.
     */
    public static final EntityType<Allay> ALLAY = Builder.<Allay>of(Allay::new, MobCategory.CREATURE).sized(0.35F, 0.6F).build("allay");
    public static final EntityType<ArmorStand> ARMOR_STAND = Builder.<ArmorStand>of(ArmorStand::new, MobCategory.MISC).sized(0.5F, 1.975F).build("armor_stand");
    public static final EntityType<Axolotl> AXOLOTL = Builder.<Axolotl>of(Axolotl::new, MobCategory.AXOLOTLS).sized(0.75F, 0.42F).build("axolotl");
    public static final EntityType<Bat> BAT = Builder.<Bat>of(Bat::new, MobCategory.AMBIENT).sized(0.5F, 0.9F).build("bat");
    public static final EntityType<Bee> BEE = Builder.<Bee>of(Bee::new, MobCategory.CREATURE).sized(0.7F, 0.6F).build("bee");
    public static final EntityType<Blaze> BLAZE = Builder.<Blaze>of(Blaze::new, MobCategory.MONSTER).sized(0.6F, 1.8F).fireImmune().build("blaze");
    public static final EntityType<Camel> CAMEL = Builder.<Camel>of(Camel::new, MobCategory.CREATURE).sized(1.7F, 2.375F).build("camel");
    public static final EntityType<Cat> CAT = Builder.<Cat>of(Cat::new, MobCategory.CREATURE).sized(0.6F, 0.7F).build("cat");
    public static final EntityType<CaveSpider> CAVE_SPIDER = Builder.<CaveSpider>of(CaveSpider::new, MobCategory.MONSTER).sized(0.7F, 0.5F).build("cave_spider");
    public static final EntityType<Chicken> CHICKEN = Builder.<Chicken>of(Chicken::new, MobCategory.CREATURE).sized(0.4F, 0.7F).build("chicken");
    public static final EntityType<Cod> COD = Builder.<Cod>of(Cod::new, MobCategory.WATER_AMBIENT).sized(0.5F, 0.3F).build("cod");
    public static final EntityType<Cow> COW = Builder.<Cow>of(Cow::new, MobCategory.CREATURE).sized(0.9F, 1.4F).build("cow");
    public static final EntityType<Creeper> CREEPER = Builder.<Creeper>of(Creeper::new, MobCategory.MONSTER).sized(0.6F, 1.7F).build("creeper");
    public static final EntityType<Dolphin> DOLPHIN = Builder.<Dolphin>of(Dolphin::new, MobCategory.WATER_CREATURE).sized(0.9F, 0.6F).build("dolphin");
    public static final EntityType<Donkey> DONKEY = Builder.<Donkey>of(Donkey::new, MobCategory.CREATURE).sized(1.3964844F, 1.5F).build("donkey");
    public static final EntityType<Drowned> DROWNED = Builder.<Drowned>of(Drowned::new, MobCategory.MONSTER).sized(0.6F, 1.95F).build("drowned");
    public static final EntityType<ElderGuardian> ELDER_GUARDIAN = Builder.<ElderGuardian>of(ElderGuardian::new, MobCategory.MONSTER).sized(1.9975F, 1.9975F).build("elder_guardian");
    public static final EntityType<EnderMan> ENDERMAN = Builder.<EnderMan>of(EnderMan::new, MobCategory.MONSTER).sized(0.6F, 2.9F).build("enderman");
    public static final EntityType<Endermite> ENDERMITE = Builder.<Endermite>of(Endermite::new, MobCategory.MONSTER).sized(0.4F, 0.3F).build("endermite");
    public static final EntityType<EnderDragon> ENDER_DRAGON = Builder.<EnderDragon>of(EnderDragon::new, MobCategory.MONSTER).sized(16.0F, 8.0F).fireImmune().build("ender_dragon");
    public static final EntityType<Evoker> EVOKER = Builder.<Evoker>of(Evoker::new, MobCategory.MONSTER).sized(0.6F, 1.95F).build("evoker");
    public static final EntityType<Fox> FOX = Builder.<Fox>of(Fox::new, MobCategory.CREATURE).sized(0.6F, 0.7F).build("fox");
    public static final EntityType<Frog> FROG = Builder.<Frog>of(Frog::new, MobCategory.CREATURE).sized(0.5F, 0.5F).build("frog");
    public static final EntityType<Ghast> GHAST = Builder.<Ghast>of(Ghast::new, MobCategory.MONSTER).sized(4.0F, 4.0F).fireImmune().build("ghast");
    public static final EntityType<Giant> GIANT = Builder.<Giant>of(Giant::new, MobCategory.MONSTER).sized(3.6F, 12.0F).build("giant");
    public static final EntityType<Squid> GLOW_SQUID = Builder.<Squid>of(Squid::new, MobCategory.UNDERGROUND_WATER_CREATURE).sized(0.8F, 0.8F).build("glow_squid");
    public static final EntityType<Goat> GOAT = Builder.<Goat>of(Goat::new, MobCategory.CREATURE).sized(0.9F, 1.3F).build("goat");
    public static final EntityType<Guardian> GUARDIAN = Builder.<Guardian>of(Guardian::new, MobCategory.MONSTER).sized(0.85F, 0.85F).build("guardian");
    public static final EntityType<Hoglin> HOGLIN = Builder.<Hoglin>of(Hoglin::new, MobCategory.MONSTER).sized(1.3964844F, 1.4F).build("hoglin");
    public static final EntityType<Horse> HORSE = Builder.<Horse>of(Horse::new, MobCategory.CREATURE).sized(1.3964844F, 1.6F).build("horse");
    public static final EntityType<Husk> HUSK = Builder.<Husk>of(Husk::new, MobCategory.MONSTER).sized(0.6F, 1.95F).build("husk");
    public static final EntityType<Illusioner> ILLUSIONER = Builder.<Illusioner>of(Illusioner::new, MobCategory.MONSTER).sized(0.6F, 1.95F).build("illusioner");
    public static final EntityType<IronGolem> IRON_GOLEM = Builder.<IronGolem>of(IronGolem::new, MobCategory.MISC).sized(1.4F, 2.7F).build("iron_golem");
    public static final EntityType<Llama> LLAMA = Builder.<Llama>of(Llama::new, MobCategory.CREATURE).sized(0.9F, 1.87F).build("llama");
    public static final EntityType<MagmaCube> MAGMA_CUBE = Builder.<MagmaCube>of(MagmaCube::new, MobCategory.MONSTER).sized(0.52F, 0.52F).fireImmune().build("magma_cube");
    public static final EntityType<MushroomCow> MOOSHROOM = Builder.<MushroomCow>of(MushroomCow::new, MobCategory.CREATURE).sized(0.9F, 1.4F).build("mooshroom");
    public static final EntityType<Mule> MULE = Builder.<Mule>of(Mule::new, MobCategory.CREATURE).sized(1.3964844F, 1.6F).build("mule");
    public static final EntityType<Ocelot> OCELOT = Builder.<Ocelot>of(Ocelot::new, MobCategory.CREATURE).sized(0.6F, 0.7F).build("ocelot");
    public static final EntityType<Panda> PANDA = Builder.<Panda>of(Panda::new, MobCategory.CREATURE).sized(1.3F, 1.25F).build("panda");
    public static final EntityType<Parrot> PARROT = Builder.<Parrot>of(Parrot::new, MobCategory.CREATURE).sized(0.5F, 0.9F).build("parrot");
    public static final EntityType<Phantom> PHANTOM = Builder.<Phantom>of(Phantom::new, MobCategory.MONSTER).sized(0.9F, 0.5F).build("phantom");
    public static final EntityType<Pig> PIG = Builder.<Pig>of(Pig::new, MobCategory.CREATURE).sized(0.9F, 0.9F).build("pig");
    public static final EntityType<Piglin> PIGLIN = Builder.<Piglin>of(Piglin::new, MobCategory.MONSTER).sized(0.6F, 1.95F).build("piglin");
    public static final EntityType<PiglinBrute> PIGLIN_BRUTE = Builder.<PiglinBrute>of(PiglinBrute::new, MobCategory.MONSTER).sized(0.6F, 1.95F).build("piglin_brute");
    public static final EntityType<Pillager> PILLAGER = Builder.<Pillager>of(Pillager::new, MobCategory.MONSTER).sized(0.6F, 1.95F).build("pillager");
    public static final EntityType<Player> PLAYER = Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F).build("player");
    public static final EntityType<PolarBear> POLAR_BEAR = Builder.<PolarBear>of(PolarBear::new, MobCategory.CREATURE).sized(1.4F, 1.4F).build("polar_bear");
    public static final EntityType<Pufferfish> PUFFERFISH = Builder.<Pufferfish>of(Pufferfish::new, MobCategory.WATER_AMBIENT).sized(0.7F, 0.7F).build("pufferfish");
    public static final EntityType<Rabbit> RABBIT = Builder.<Rabbit>of(Rabbit::new, MobCategory.CREATURE).sized(0.4F, 0.5F).build("rabbit");
    public static final EntityType<Ravager> RAVAGER = Builder.<Ravager>of(Ravager::new, MobCategory.MONSTER).sized(1.95F, 2.2F).build("ravager");
    public static final EntityType<Salmon> SALMON = Builder.<Salmon>of(Salmon::new, MobCategory.WATER_AMBIENT).sized(0.7F, 0.4F).build("salmon");
    public static final EntityType<Sheep> SHEEP = Builder.<Sheep>of(Sheep::new, MobCategory.CREATURE).sized(0.9F, 1.3F).build("sheep");
    public static final EntityType<Shulker> SHULKER = Builder.<Shulker>of(Shulker::new, MobCategory.MONSTER).sized(1.0F, 1.0F).fireImmune().build("shulker");
    public static final EntityType<Silverfish> SILVERFISH = Builder.<Silverfish>of(Silverfish::new, MobCategory.MONSTER).sized(0.4F, 0.3F).build("silverfish");
    public static final EntityType<Skeleton> SKELETON = Builder.<Skeleton>of(Skeleton::new, MobCategory.MONSTER).sized(0.6F, 1.99F).build("skeleton");
    public static final EntityType<SkeletonHorse> SKELETON_HORSE = Builder.<SkeletonHorse>of(SkeletonHorse::new, MobCategory.CREATURE).sized(1.3964844F, 1.6F).build("skeleton_horse");
    public static final EntityType<Slime> SLIME = Builder.<Slime>of(Slime::new, MobCategory.MONSTER).sized(0.52F, 0.52F).build("slime");
    public static final EntityType<Sniffer> SNIFFER = Builder.<Sniffer>of(Sniffer::new, MobCategory.CREATURE).sized(1.9F, 1.75F).build("sniffer");
    public static final EntityType<SnowGolem> SNOW_GOLEM = Builder.<SnowGolem>of(SnowGolem::new, MobCategory.MISC).sized(0.7F, 1.9F).build("snow_golem");
    public static final EntityType<Spider> SPIDER = Builder.<Spider>of(Spider::new, MobCategory.MONSTER).sized(1.4F, 0.9F).build("spider");
    public static final EntityType<Squid> SQUID = Builder.<Squid>of(Squid::new, MobCategory.WATER_CREATURE).sized(0.8F, 0.8F).build("squid");
    public static final EntityType<Stray> STRAY = Builder.<Stray>of(Stray::new, MobCategory.MONSTER).sized(0.6F, 1.99F).build("stray");
    public static final EntityType<Strider> STRIDER = Builder.<Strider>of(Strider::new, MobCategory.CREATURE).sized(0.9F, 1.7F).fireImmune().build("strider");
    public static final EntityType<Tadpole> TADPOLE = Builder.<Tadpole>of(Tadpole::new, MobCategory.CREATURE).sized(0.4F, 0.3F).build("tadpole");
    public static final EntityType<TraderLlama> TRADER_LLAMA = Builder.<TraderLlama>of(TraderLlama::new, MobCategory.CREATURE).sized(0.9F, 1.87F).build("trader_llama");
    public static final EntityType<TropicalFish> TROPICAL_FISH = Builder.<TropicalFish>of(TropicalFish::new, MobCategory.WATER_AMBIENT).sized(0.5F, 0.4F).build("tropical_fish");
    public static final EntityType<Turtle> TURTLE = Builder.<Turtle>of(Turtle::new, MobCategory.CREATURE).sized(1.2F, 0.4F).build("turtle");
    public static final EntityType<Vex> VEX = Builder.<Vex>of(Vex::new, MobCategory.MONSTER).sized(0.4F, 0.8F).fireImmune().build("vex");
    public static final EntityType<Villager> VILLAGER = Builder.<Villager>of(Villager::new, MobCategory.MISC).sized(0.6F, 1.95F).build("villager");
    public static final EntityType<Vindicator> VINDICATOR = Builder.<Vindicator>of(Vindicator::new, MobCategory.MONSTER).sized(0.6F, 1.95F).build("vindicator");
    public static final EntityType<WanderingTrader> WANDERING_TRADER = Builder.<WanderingTrader>of(WanderingTrader::new, MobCategory.CREATURE).sized(0.6F, 1.95F).build("wandering_trader");
    public static final EntityType<Warden> WARDEN = Builder.<Warden>of(Warden::new, MobCategory.MONSTER).sized(0.9F, 2.9F).fireImmune().build("warden");
    public static final EntityType<Witch> WITCH = Builder.<Witch>of(Witch::new, MobCategory.MONSTER).sized(0.6F, 1.95F).build("witch");
    public static final EntityType<WitherBoss> WITHER = Builder.<WitherBoss>of(WitherBoss::new, MobCategory.MONSTER).sized(0.9F, 3.5F).fireImmune().build("wither");
    public static final EntityType<WitherSkeleton> WITHER_SKELETON = Builder.<WitherSkeleton>of(WitherSkeleton::new, MobCategory.MONSTER).sized(0.7F, 2.4F).fireImmune().build("wither_skeleton");
    public static final EntityType<Wolf> WOLF = Builder.<Wolf>of(Wolf::new, MobCategory.CREATURE).sized(0.6F, 0.85F).build("wolf");
    public static final EntityType<Zoglin> ZOGLIN = Builder.<Zoglin>of(Zoglin::new, MobCategory.MONSTER).sized(1.3964844F, 1.4F).fireImmune().build("zoglin");
    public static final EntityType<Zombie> ZOMBIE = Builder.<Zombie>of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F).build("zombie");
    public static final EntityType<ZombieHorse> ZOMBIE_HORSE = Builder.<ZombieHorse>of(ZombieHorse::new, MobCategory.CREATURE).sized(1.3964844F, 1.6F).build("zombie_horse");
    public static final EntityType<ZombieVillager> ZOMBIE_VILLAGER = Builder.<ZombieVillager>of(ZombieVillager::new, MobCategory.MONSTER).sized(0.6F, 1.95F).build("zombie_villager");
    public static final EntityType<ZombifiedPiglin> ZOMBIFIED_PIGLIN = Builder.<ZombifiedPiglin>of(ZombifiedPiglin::new, MobCategory.MONSTER).sized(0.6F, 1.95F).fireImmune().build("zombified_piglin");


    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final int clientTrackingRange, updateInterval;
    private final String buildId;
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune,
                      int clientTrackingRange, int updateInterval, String buildId) {
        this.factory = factory; this.category = category; this.dimensions = dimensions; this.fireImmune = fireImmune;
        this.clientTrackingRange = clientTrackingRange; this.updateInterval = updateInterval; this.buildId = buildId;
    }

    public static ResourceLocation getKey(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.getKey(type); }
    public static Optional<EntityType<?>> byString(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        return key == null ? Optional.empty() : BuiltInRegistries.ENTITY_TYPE.getOptional(key);
    }

    /** A new entity of this kind in the level (not added to it); null for kinds that cannot be made this way. */
    public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    public MobCategory getCategory() { return category; }
    public EntityDimensions getDimensions() { return dimensions; }
    public float getWidth() { return dimensions.width(); }
    public float getHeight() { return dimensions.height(); }
    public boolean fireImmune() { return fireImmune; }
    public int clientTrackingRange() { return clientTrackingRange; }
    public int updateInterval() { return updateInterval; }
    public boolean is(TagKey<EntityType<?>> tag) {
        ResourceLocation key = getKey(this);
        return key != null && BuiltInRegistries.ENTITY_TYPE.getHolder(key).map(h -> h.is(tag)).orElse(false);
    }
    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation key = getKey(this);
            if (key == null) return "entity." + buildId;
            descriptionId = "entity." + key.getNamespace() + "." + key.getPath().replace('/', '.');
        }
        return descriptionId;
    }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    @Override public String toString() { return getDescriptionId(); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private boolean fireImmune;
        private int clientTrackingRange = 5, updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public static <T extends Entity> Builder<T> createNothing(MobCategory category) { return new Builder<>(null, category); }

        public Builder<T> sized(float width, float height) { dimensions = EntityDimensions.scalable(width, height); return this; }
        public Builder<T> eyeHeight(float eyeHeight) { dimensions = dimensions.withEyeHeight(eyeHeight); return this; }
        public Builder<T> fireImmune() { fireImmune = true; return this; }
        public Builder<T> clientTrackingRange(int range) { clientTrackingRange = range; return this; }
        public Builder<T> updateInterval(int interval) { updateInterval = interval; return this; }
        public EntityType<T> build(String id) {
            return new EntityType<>(factory, category, dimensions, fireImmune, clientTrackingRange, updateInterval, id);
        }
    }
}
