// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources: makes the sources of each vanilla damage type.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSources() {}
    /**
     * The registries argument is ignored, and each type is built from its key alone instead of
     * being looked up.
     */
    public DamageSources(RegistryAccess registries) {}

    private static Holder<DamageType> holder(ResourceKey<DamageType> key) {
        String path = key.location().getPath();
        // The msgId is the key's path except for the player and mob attacks, while the game uses
        // ids such as onFire and flyIntoWall. Each call also makes a new holder, where the game
        // caches its fixed sources.
        return new Holder.Reference<>(key, new DamageType(path.equals("player_attack") ? "player" : path.equals("mob_attack") || path.equals("mob_attack_no_aggro") ? "mob" : path));
    }
    public DamageSource source(ResourceKey<DamageType> key) { return new DamageSource(holder(key)); }
    public DamageSource source(ResourceKey<DamageType> key, Entity entity) { return new DamageSource(holder(key), entity); }
    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) { return new DamageSource(holder(key), direct, causing); }

    public DamageSource generic() { return source(DamageTypes.GENERIC); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }
    public DamageSource onFire() { return source(DamageTypes.ON_FIRE); }
    public DamageSource lava() { return source(DamageTypes.LAVA); }
    public DamageSource drown() { return source(DamageTypes.DROWN); }
    public DamageSource dryOut() { return source(DamageTypes.DRY_OUT); }
    public DamageSource flyIntoWall() { return source(DamageTypes.FLY_INTO_WALL); }
    public DamageSource fall() { return source(DamageTypes.FALL); }
    public DamageSource magic() { return source(DamageTypes.MAGIC); }
    public DamageSource indirectMagic(Entity direct, Entity causing) { return source(DamageTypes.INDIRECT_MAGIC, direct, causing); }
    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player); }
    public DamageSource sonicBoom(Entity entity) { return source(DamageTypes.SONIC_BOOM, entity); }
}
