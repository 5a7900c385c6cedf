package com.alvevo.lust;

import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import com.alvevo.authcore.voxel.common.VoxelDamageManager;
import com.alvevo.authcore.voxel.common.VoxelDamageState;

import java.util.BitSet;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * What a missing, or nearly missing, limb takes away from a Lust carrier in their own body:
 * damaged legs slow them down, damaged arms stop them using that hand, and a lost head stops
 * everything.
 *
 * <h3>The line</h3>
 * Below {@link #ENOUGH} of a part's voxels left, the part is unusable.
 */
@EventBusSubscriber(modid = "reauthlust")
public final class Limbs {

    private Limbs() {
    }

    /** The fraction of a part that must remain for it to still work. */
    private static final float ENOUGH = 0.5F;

    /** Half the speed while one leg is gone, the whole of it while neither is. */
    private static final ResourceLocation LEGS_SPEED =
            ResourceLocation.fromNamespaceAndPath("reauthlust", "legs_speed");

    /**
     * How much of a part is left — 1 for a part supplied by the current shape, otherwise the
     * fraction of its shell, flesh and skeleton voxels still present.
     */
    public static float wholeness(Player bearer, VoxelBodyPart part) {
        // Parts the current shape supplies always count as whole, whatever their voxels say.
        if (ShapeParts.partsOf(bearer).contains(part)) {
            return 1F;
        }
        VoxelDamageState state = VoxelDamageManager.stateFor(bearer);
        int ci = state.shell(part).cardinality() + state.flesh(part).cardinality()
                + state.skeleton(part).cardinality();
        int tutto = count(part.createFreshShellMask()) + count(part.createFreshFleshMask())
                + count(part.skeletonMask());
        // A part with no fresh voxels counts as whole, which avoids dividing by zero. The min caps
        // the value at 1. For example, 30 of 80 voxels gives 0.375, below ENOUGH.
        return tutto <= 0 ? 1F : Math.min(1F, (float) ci / tutto);
    }

    /** Whether this part can still do its work; always true outside Lust's own body. */
    public static boolean usable(Player bearer, VoxelBodyPart part) {
        // Outside their own body, a player never loses a part.
        return !suoCorpo(bearer) || wholeness(bearer, part) >= ENOUGH;
    }

    /**
     * True while the player is in their own body — neither Carne nor a Shape is running.
     */
    private static boolean suoCorpo(Player bearer) {
        return !Carne.isRunning(bearer.getUUID()) && !Shape.is(bearer);
    }

    /** True while the head is being regrown, or the player's own head is below the line. */
    private static boolean fermaTutto(Player bearer) {
        // A regrowing head stops everything in any body. A damaged head only does so in the
        // player's own body.
        return Decapitazione.rinasce(bearer.getUUID())
            || suoCorpo(bearer) && wholeness(bearer, VoxelBodyPart.HEAD) < ENOUGH;
    }

    private static int count(BitSet mask) {
        return mask.cardinality();
    }

    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) {
            return;
        }
        // The modifier uses ADD_MULTIPLIED_TOTAL, which scales speed by (1 + malus): -1 gives zero
        // speed and -0.5 gives half.
        double malus = 0;
        if (LustAuthority.carries(player) && fermaTutto(player)) {
            malus = -1D;
        } else if (LustAuthority.carries(player) && suoCorpo(player)) {
            // One unusable leg halves the speed; two stop the player entirely.
            boolean destra = usable(player, VoxelBodyPart.RIGHT_LEG);
            boolean sinistra = usable(player, VoxelBodyPart.LEFT_LEG);
            if (!destra && !sinistra) {
                malus = -1D;
            } else if (!destra || !sinistra) {
                // ENOUGH doubles as the one-leg malus, so changing the line also changes this
                // slowdown.
                malus = -ENOUGH;
            }
        }
        AttributeModifier gia = speed.getModifier(LEGS_SPEED);
        if (malus == 0) {
            if (gia != null) {
                speed.removeModifier(LEGS_SPEED);
            }
            return;
        }
        // If the right amount is already applied, nothing is done, so the modifier is not rebuilt
        // every tick.
        if (gia != null && gia.amount() == malus) {
            return;
        }
        if (gia != null) {
            // The old modifier must go first, because the same id cannot be applied twice.
            speed.removeModifier(LEGS_SPEED);
        }
        // Transient, so it is never saved with the player. Logout removes it as well.
        speed.addTransientModifier(new AttributeModifier(
                LEGS_SPEED, malus, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    /**
     * Whether the given hand can't be used: the head is gone, the lion head occupies it, or the
     * arm behind it is below the line.
     */
    private static boolean handless(Player bearer, InteractionHand hand) {
        if (!LustAuthority.carries(bearer)) {
            return false;
        }
        if (fermaTutto(bearer)) {
            return true;
        }
        // Checked before suoCorpo, so the lion head blocks its hand in any body.
        if (LionHead.occupa(bearer, hand)) {
            return true;
        }
        if (!suoCorpo(bearer)) {
            return false;
        }
        boolean destrorsa = bearer.getMainArm() == HumanoidArm.RIGHT;
        boolean principale = hand == InteractionHand.MAIN_HAND;
        // The main hand maps to the main arm. For a left-handed player, MAIN_HAND means LEFT_ARM.
        VoxelBodyPart arm = destrorsa == principale ? VoxelBodyPart.RIGHT_ARM : VoxelBodyPart.LEFT_ARM;
        return !usable(bearer, arm);
    }

    /**
     * Attacks are made with the main hand.
     */
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (handless(event.getEntity(), InteractionHand.MAIN_HAND)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (handless(event.getEntity(), event.getHand())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (handless(event.getEntity(), event.getHand())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (handless(event.getEntity(), event.getHand())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Breaking blocks is treated as main-hand use, like attacks.
        if (handless(event.getEntity(), InteractionHand.MAIN_HAND)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onUseItem(LivingEntityUseItemEvent.Start event) {
        // The hand is the one holding the stack being used; the player's used hand is not yet set.
        if (event.getEntity() instanceof Player player
                && handless(player, player.getMainHandItem() == event.getItem()
                        ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        AttributeInstance speed = event.getEntity().getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // Cleared at logout so the slowdown is not carried into the next session.
            speed.removeModifier(LEGS_SPEED);
        }
    }
}
