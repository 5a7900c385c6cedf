// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents: the vanilla sounds the mod names (ids are the
// constant names in lower case).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_LEATHER = holder("armor_equip_leather");
    public static final Holder.Reference<SoundEvent> GENERIC_EXPLODE = holder("generic_explode");
    public static final SoundEvent BEE_STING = register("bee_sting");
    public static final SoundEvent CREEPER_PRIMED = register("creeper_primed");
    public static final SoundEvent ELYTRA_FLYING = register("elytra_flying");
    public static final SoundEvent ENDERMAN_TELEPORT = register("enderman_teleport");
    public static final SoundEvent ENDER_DRAGON_FLAP = register("ender_dragon_flap");
    public static final SoundEvent EVOKER_CAST_SPELL = register("evoker_cast_spell");
    public static final SoundEvent EVOKER_PREPARE_ATTACK = register("evoker_prepare_attack");
    public static final SoundEvent EVOKER_PREPARE_SUMMON = register("evoker_prepare_summon");
    public static final SoundEvent FROG_EAT = register("frog_eat");
    public static final SoundEvent FROG_TONGUE = register("frog_tongue");
    public static final SoundEvent GENERIC_EAT = register("generic_eat");
    public static final SoundEvent GLOW_SQUID_SQUIRT = register("glow_squid_squirt");
    public static final SoundEvent GOAT_PREPARE_RAM = register("goat_prepare_ram");
    public static final SoundEvent GOAT_RAM_IMPACT = register("goat_ram_impact");
    public static final SoundEvent HOGLIN_CONVERTED_TO_ZOMBIFIED = register("hoglin_converted_to_zombified");
    public static final SoundEvent HONEY_BLOCK_SLIDE = register("honey_block_slide");
    public static final SoundEvent HUSK_CONVERTED_TO_ZOMBIE = register("husk_converted_to_zombie");
    public static final SoundEvent PHANTOM_SWOOP = register("phantom_swoop");
    public static final SoundEvent PIGLIN_CONVERTED_TO_ZOMBIFIED = register("piglin_converted_to_zombified");
    public static final SoundEvent PLAYER_ATTACK_CRIT = register("player_attack_crit");
    public static final SoundEvent PLAYER_ATTACK_KNOCKBACK = register("player_attack_knockback");
    public static final SoundEvent PLAYER_ATTACK_NODAMAGE = register("player_attack_nodamage");
    public static final SoundEvent PLAYER_ATTACK_STRONG = register("player_attack_strong");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = register("player_attack_sweep");
    public static final SoundEvent PLAYER_BIG_FALL = register("player_big_fall");
    public static final SoundEvent PLAYER_HURT_SWEET_BERRY_BUSH = register("player_hurt_sweet_berry_bush");
    public static final SoundEvent PUFFER_FISH_BLOW_OUT = register("puffer_fish_blow_out");
    public static final SoundEvent PUFFER_FISH_BLOW_UP = register("puffer_fish_blow_up");
    public static final SoundEvent PUFFER_FISH_STING = register("puffer_fish_sting");
    public static final SoundEvent RAVAGER_ATTACK = register("ravager_attack");
    public static final SoundEvent RAVAGER_ROAR = register("ravager_roar");
    public static final SoundEvent SHULKER_SHOOT = register("shulker_shoot");
    public static final SoundEvent SHULKER_TELEPORT = register("shulker_teleport");
    public static final SoundEvent SILVERFISH_AMBIENT = register("silverfish_ambient");
    public static final SoundEvent SILVERFISH_DEATH = register("silverfish_death");
    public static final SoundEvent SILVERFISH_HURT = register("silverfish_hurt");
    public static final SoundEvent SKELETON_HURT = register("skeleton_hurt");
    public static final SoundEvent SLIME_BLOCK_PLACE = register("slime_block_place");
    public static final SoundEvent SLIME_SQUISH = register("slime_squish");
    public static final SoundEvent SQUID_SQUIRT = register("squid_squirt");
    public static final SoundEvent WARDEN_SNIFF = register("warden_sniff");
    public static final SoundEvent WARDEN_SONIC_BOOM = register("warden_sonic_boom");
    public static final SoundEvent WARDEN_SONIC_CHARGE = register("warden_sonic_charge");

    private static SoundEvent register(String id) { return holder(id).value(); }
    private static Holder.Reference<SoundEvent> holder(String id) {
        // Each id is the constant's name in lower case under the minecraft namespace, while the
        // game's ids are dotted paths such as entity.bee.sting. The locations made here therefore
        // never match the game's sound ids.
        ResourceLocation loc = ResourceLocation.withDefaultNamespace(id);
        return Registry.registerForHolder(BuiltInRegistries.SOUND_EVENT, loc, SoundEvent.createVariableRangeEvent(loc));
    }
}
