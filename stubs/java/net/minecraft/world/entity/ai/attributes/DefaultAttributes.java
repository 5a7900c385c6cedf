// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.DefaultAttributes: the attribute set of each
// living entity type (vanilla values here; the mod's come through EntityAttributeCreationEvent and put).
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    // name  max_health  movement_speed  attack_damage  armor  [flying_speed]
    private static final String VANILLA = """
            allay 20 0.1 2 0 0.1
            armor_stand 20 0.7 0 0
            axolotl 14 1.0 2 0
            bat 6 0.7 0 0
            bee 10 0.3 2 0 0.6
            blaze 20 0.23 6 0
            camel 32 0.09 0 0
            cat 10 0.3 3 0
            cave_spider 12 0.3 2 0
            chicken 4 0.25 0 0
            cod 3 0.7 0 0
            cow 10 0.2 0 0
            creeper 20 0.25 2 0
            dolphin 10 1.2 3 0
            donkey 20 0.175 0 0
            drowned 20 0.23 3 2
            elder_guardian 80 0.3 8 0
            enderman 40 0.3 7 0
            endermite 8 0.25 2 0
            ender_dragon 200 0.7 0 0
            evoker 24 0.5 0 0
            fox 10 0.3 2 0
            frog 10 1.0 10 0
            ghast 10 0.7 0 0
            giant 100 0.5 50 0
            glow_squid 10 0.7 0 0
            goat 10 0.2 2 0
            guardian 30 0.5 6 0
            hoglin 40 0.3 6 0
            horse 22 0.225 0 0
            husk 20 0.23 3 2
            illusioner 32 0.5 5 0
            iron_golem 100 0.25 15 0
            llama 22 0.175 0 0
            magma_cube 16 0.2 6 0
            mooshroom 10 0.2 0 0
            mule 22 0.175 0 0
            ocelot 10 0.3 3 0
            panda 20 0.15 6 0
            parrot 6 0.2 0 0 0.4
            phantom 20 0.7 6 0
            pig 10 0.25 0 0
            piglin 16 0.35 5 0
            piglin_brute 50 0.35 7 0
            pillager 24 0.35 5 0
            player 20 0.1 1 0
            polar_bear 30 0.25 6 0
            pufferfish 3 0.7 0 0
            rabbit 3 0.3 0 0
            ravager 100 0.3 12 0
            salmon 3 0.7 0 0
            sheep 8 0.23 0 0
            shulker 30 0.7 0 20
            silverfish 8 0.25 1 0
            skeleton 20 0.25 2 0
            skeleton_horse 15 0.2 0 0
            slime 16 0.3 4 0
            sniffer 14 0.1 0 0
            snow_golem 4 0.2 0 0
            spider 16 0.3 2 0
            squid 10 0.7 0 0
            stray 20 0.25 2 0
            strider 20 0.175 0 0
            tadpole 6 1.0 0 0
            trader_llama 22 0.175 0 0
            tropical_fish 3 0.7 0 0
            turtle 30 0.25 0 0
            vex 14 0.7 4 0 0.7
            villager 20 0.5 0 0
            vindicator 24 0.35 5 0
            wandering_trader 20 0.5 0 0
            warden 500 0.3 30 0
            witch 26 0.25 2 0
            wither 300 0.6 2 4 0.6
            wither_skeleton 20 0.25 2 0
            wolf 8 0.3 4 0
            zoglin 40 0.3 6 0
            zombie 20 0.23 3 2
            zombie_horse 15 0.2 0 0
            zombie_villager 20 0.23 3 2
            zombified_piglin 20 0.23 5 2
            """;
    private static boolean vanillaLoaded;

    private DefaultAttributes() {}

    private static synchronized void loadVanilla() {
        if (vanillaLoaded) return;
        vanillaLoaded = true;
        for (String line : VANILLA.split("\n")) {
            String[] f = line.trim().split(" ");
            if (f.length < 5) continue;
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.withDefaultNamespace(f[0]));
            if (type == null || SUPPLIERS.containsKey(type)) continue;
            // Each vanilla type gets only the base mob or living set plus these four values and an
            // optional flying speed, while the game builds a set per type, so zombies here lack
            // the game's follow range of 35 and their reinforcement chance.
            AttributeSupplier.Builder b = f[0].equals("player") || f[0].equals("armor_stand") ? LivingEntity.createLivingAttributes() : Mob.createMobAttributes();
            b.add(Attributes.MAX_HEALTH, Double.parseDouble(f[1])).add(Attributes.MOVEMENT_SPEED, Double.parseDouble(f[2]))
             .add(Attributes.ATTACK_DAMAGE, Double.parseDouble(f[3])).add(Attributes.ARMOR, Double.parseDouble(f[4]));
            if (f[0].equals("player")) b.add(Attributes.ATTACK_SPEED).add(Attributes.ATTACK_KNOCKBACK)   // and Tensura's pools
                    .add(io.github.manasmods.tensura.TensuraContent.MAX_MAGICULE).add(io.github.manasmods.tensura.TensuraContent.MAX_AURA);
            if (f.length > 5) b.add(Attributes.FLYING_SPEED, Double.parseDouble(f[5]));
            SUPPLIERS.put(type, b.build());
        }
    }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        loadVanilla();
        return SUPPLIERS.get(type);
    }
    public static boolean hasSupplier(EntityType<?> type) { loadVanilla(); return SUPPLIERS.containsKey(type); }
    /** Stand-in entry point: what EntityAttributeCreationEvent collected (the mod's own types). */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) { loadVanilla(); SUPPLIERS.put(type, supplier); }
}
