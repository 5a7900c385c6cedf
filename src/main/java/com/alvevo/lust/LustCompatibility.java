/*
 * Game-bus handlers turn player actions into signed shifts of the LUST standing, and kills also
 * refill LifeData. Placing trap blocks or using fire and lava items records trap evidence at a
 * position, and direct hits record when each player last touched each victim. When a person or
 * cute creature dies from an indirect source, Blame.blame weighs the credited player, nearby
 * traps, witnesses and those touches to pick one culprit. Breeding shifts upward, while curing a
 * zombie villager and rate-limited healing of others shift downward. After each server-side death,
 * that victim's evidence is forgotten.
 */
package com.alvevo.lust;

import com.alvevo.authcore.Compatibility;
import com.alvevo.lust.rules.Blame;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.StreamSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.BabyEntitySpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingConversionEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Records Lust's sin into the shared judgement.
 *
 * <p>Whoever is blamed for an indirect death is shifted and refilled;
 * breeding shifts toward her, curing and healing shift away.
 */
@EventBusSubscriber(modid = LustMod.MOD_ID)
public final class LustCompatibility {

    /**
     * Signed deltas passed to shift: kills and breeding push upward, curing and healing push
     * downward. A culprit who kills their own pet gets 12, three times the 4 for someone else's
     * cute creature.
     */
    private static final int PERSON     =  6;
    private static final int CUTE       =  4;
    private static final int OWN_PET    = 12;
    private static final int BRED       =  2;
    private static final int CURED      = -5;
    private static final int HEALED     = -1;
    /**
     * Measured in game ticks; 20 ticks is one second at the normal rate. A healer counted at tick
     * 100 is ignored until tick 120.
     */
    private static final int MERCY_COOLDOWN = 20; // one event per 1s per healer

    /** Blocks recorded as trap evidence when placed. */
    private static final Set<Block> TRAP_BLOCKS = Set.of(
            Blocks.TNT, Blocks.MAGMA_BLOCK, Blocks.CACTUS,
            Blocks.POWDER_SNOW, Blocks.POINTED_DRIPSTONE);

    /** Items recorded as trap evidence when used on a block. */
    private static final Set<Item> TRAP_ITEMS = Set.of(
            Items.LAVA_BUCKET, Items.FLINT_AND_STEEL, Items.FIRE_CHARGE);

    /**
     * Last tick at which each player's mercy was counted, keyed by UUID and read and written only
     * by mercy.
     */
    private static final Map<UUID, Long> LAST_MERCY
            = new HashMap<>();

    private LustCompatibility() {}

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Only server players in a server level leave evidence.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        if (TRAP_BLOCKS.contains(event.getPlacedBlock().getBlock()))
            Evidence.trap(player.getUUID(), level, event.getPos());
    }

    @SubscribeEvent
    public static void onUse(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        if (!TRAP_ITEMS.contains(event.getItemStack().getItem())) return;

        // The fire or lava goes on the neighbouring block across the clicked face, so that block
        // is recorded. Clicking the top of a block at y=64 records y=65. With no face, the clicked
        // block itself is used.
        BlockPos at = event.getFace() == null
                ? event.getPos()
                : event.getPos().relative(event.getFace());
        Evidence.trap(player.getUUID(), level, at);
    }

    /** "Touched by <name>" — recorded before the blow lands. */
    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        DamageSource source = event.getSource();
        if (!(source.getEntity() instanceof ServerPlayer player)) return;
        // Self-damage and indirect sources are skipped, so a touch marks only a blow struck
        // directly.
        if (player == event.getEntity() || source.is(LustTags.INDIRECT)) return;
        // The game time is stored so Blame can judge how recent the touch was when the victim
        // dies.
        Evidence.touch(event.getEntity().getUUID(), player.getUUID(),
                player.level().getGameTime());
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (!(victim.level() instanceof ServerLevel level)) return;

        // The finally block clears the victim's evidence on every exit path, including the early
        // returns and any exception.
        try {
            boolean person = victim instanceof Player
                    || victim.getType().is(LustTags.PERSON);
            boolean cute   = victim.getType().is(LustTags.CUTE);
            DamageSource source = event.getSource();
            // Only indirect deaths of people or cute creatures are weighed.
            if (!(person || cute) || !source.is(LustTags.INDIRECT)) return;
            long now = level.getGameTime();

            // The player credited by the damage source counts only if they are not the victim.
            // Otherwise this is null, and Blame must rely on traps, witnesses and touches.
            UUID causing = source.getEntity() instanceof ServerPlayer c && c != victim
                    ? c.getUUID() : null;

            // Every non-spectator player other than the victim becomes a witness, with their
            // distance and whether the victim has line of sight to them.
            List<Blame.Witness> witnesses = level.players().stream()
                    .filter(p -> p != victim && !p.isSpectator())
                    .map(p -> new Blame.Witness(
                            p.getUUID(), p.distanceTo(victim), victim.hasLineOfSight(p)))
                    .toList();

            // Blame asks for the last touch of each candidate it weighs through this lambda, which
            // is keyed by the victim's UUID.
            UUID who = Blame.blame(
                    causing,
                    Evidence.trapsNear(level, victim.position(), now),
                    witnesses,
                    now,
                    id -> Evidence.lastTouch(victim.getUUID(), id));

            // No culprit found, culprit offline, or the victim blamed for their own death: nothing
            // is recorded.
            if (who == null) return;
            ServerPlayer culprit = level.getServer().getPlayerList().getPlayer(who);
            if (culprit == null || culprit == victim) return;

            // Person is checked first, so a tamed animal tagged as a person still scores as a
            // person. A tamed animal killed by someone other than its owner falls through to CUTE.
            if (person) {
                shift(culprit, PERSON);
                LifeData.refill(culprit, LustTuning.REFILL_PERSON.get());
            } else if (victim instanceof TamableAnimal pet
                    && culprit.getUUID().equals(pet.getOwnerUUID())) {
                shift(culprit, OWN_PET);
                LifeData.refill(culprit, LustTuning.REFILL_OWN_PET.get());
            } else {
                shift(culprit, CUTE);
                LifeData.refill(culprit, LustTuning.REFILL_CUTE.get());
            }
        } finally {
            Evidence.forget(victim.getUUID());
        }
    }

    @SubscribeEvent
    public static void onBreed(BabyEntitySpawnEvent event) {
        // Only a breeding credited to a server player shifts and refills.
        if (event.getCausedByPlayer() instanceof ServerPlayer player) {
            shift(player, BRED);
            LifeData.refill(player, LustTuning.REFILL_BREEDING.get());
        }
    }

    @SubscribeEvent
    public static void onCured(LivingConversionEvent.Post event) {
        // The cure converts a zombie villager into a villager. The curer is
        // read from the zombie's saved ConversionPlayer tag.
        if (!(event.getEntity() instanceof ZombieVillager zombie)) return;
        if (!(event.getOutcome() instanceof Villager)) return;
        if (!(zombie.level() instanceof ServerLevel level)) return;

        // The zombie is saved to NBT to read the ConversionPlayer UUID. Without that tag, there is
        // no curer to shift.
        CompoundTag data = zombie.saveWithoutId(new CompoundTag());
        if (!data.hasUUID("ConversionPlayer")) return;

        ServerPlayer curer = level.getServer().getPlayerList()
                .getPlayer(data.getUUID("ConversionPlayer"));
        // A curer who is no longer online gets nothing.
        if (curer != null) shift(curer, CURED);
    }

    // ── mercy ────────────────────────────────────────────────────────────

    /** Giving someone else regeneration counts as mercy. */
    @SubscribeEvent
    public static void onEffect(MobEffectEvent.Added event) {
        // Only an effect that a player applies to another entity counts. Effects a player gives
        // themselves are skipped below.
        if (!(event.getEffectSource() instanceof ServerPlayer healer)) return;
        if (healer == event.getEntity()) return;
        if (event.getEffectInstance().getEffect() == MobEffects.REGENERATION)
            mercy(healer);
    }

    /** A healing potion splashed near someone else counts as mercy. */
    @SubscribeEvent
    public static void onSplash(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof ThrownPotion potion)) return;
        if (!(potion.getOwner() instanceof ServerPlayer healer)) return;

        // A potion without contents defaults to PotionContents.EMPTY. It heals if any of its
        // effects is instant health.
        boolean heals = StreamSupport
                .stream(potion.getItem().getOrDefault(
                        DataComponents.POTION_CONTENTS,
                        PotionContents.EMPTY)
                        .getAllEffects().spliterator(), false)
                .anyMatch(e -> e.getEffect() == MobEffects.HEAL);
        if (!heals) return;

        // Only a splash that reached someone else is a mercy thrown. Targets
        // with inverted heal and harm are hurt by healing, so they don't count.
        boolean someoneElse = !potion.level()
                .getEntitiesOfClass(LivingEntity.class, potion.getBoundingBox().inflate(4, 2, 4),
                        e -> e != healer && e.isAffectedByPotions()
                                && !e.isInvertedHealAndHarm())
                .isEmpty();

        // The cooldown in mercy still applies, so several splashes within one second count once.
        if (someoneElse) mercy(healer);
    }

    /**
     * Every mercy path passes through here, so one cooldown covers regeneration and splashes
     * together.
     */
    private static void mercy(ServerPlayer healer) {
        long now = healer.level().getGameTime();
        Long last = LAST_MERCY.get(healer.getUUID());
        // A null entry means the first mercy, which always counts. Otherwise at least
        // MERCY_COOLDOWN ticks must have passed.
        if (last != null && now - last < MERCY_COOLDOWN) return;
        LAST_MERCY.put(healer.getUUID(), now);
        shift(healer, HEALED);
    }

    /**
     * Every shift in this class is credited to the LUST authority.
     */
    private static void shift(ServerPlayer player, int delta) {
        Compatibility.shift(player, LustAuthority.LUST, delta);
    }
}
