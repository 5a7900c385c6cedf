package com.alvevo.lust.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.alvevo.authcore.client.AnimationPass;
import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import com.alvevo.lust.Carne;
import com.alvevo.lust.LustMod;
import com.alvevo.lust.entity.DragoEntity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/**
 * La trasfigurazione di carne vista da fuori: in avanti la nuova forma cresce,
 * all'indietro si ritrae. Usa gli stand-in di {@link ShapeSkin}.
 */
@EventBusSubscriber(modid = "reauthlust", value = Dist.CLIENT)
public final class CarneSkin {
    private CarneSkin() {}

    /** Scala minima: da qui cresce la nuova carne in avanti, e fin qui si
     *  contrae all'indietro. */
    private static final float MIN_SCALE = 0.15F;

    /** Durata della crescita in tick, tra 1 e la durata dell'animazione meno uno. */
    private static float growthTicks(ClientCarne.Anim anim) {
        // The lower bound of 1 keeps the divisions by this value safe. The upper bound of ticks-1
        // makes forward growth start after tick 0 when the animation lasts at least 2 ticks.
        // Example: ticks 40 and crescita 25 give 25, with growth starting at 15; crescita 60 gives
        // 39, starting at 1.
        return Math.max(1.0F, Math.min(anim.ticks() - 1,
                Carne.crescitaTicks(anim.type())));
    }

    /** Istante in cui inizia la crescita in avanti. */
    private static float forwardStart(ClientCarne.Anim anim) {
        return anim.ticks() - growthTicks(anim);
    }

    /** Le parti disegnate come tronconi: braccia e gambe. */
    private static final Set<VoxelBodyPart> LIMB_SLOTS =
            EnumSet.of(VoxelBodyPart.RIGHT_ARM, VoxelBodyPart.LEFT_ARM,
                    VoxelBodyPart.RIGHT_LEG, VoxelBodyPart.LEFT_LEG);

    /** Hurt-time piena dei tronconi. */
    private static final float HURT_HIGH = 10.0F;

    /**
     * HIGH priority runs this before listeners at normal priority. Only the species-change branch
     * cancels the event; the other branches leave it uncanceled.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        // Prima persona: niente da disegnare qui.
        if (AnimationPass.firstPerson()) return;
        Player player = event.getEntity();
        ClientCarne.Anim anim = ClientCarne.of(player.getUUID(), player.level().getGameTime());
        if (anim == null) return;
        // Un tipo il cui renderer ha gia' fallito non si ridisegna.
        if (ShapeSkin.BROKEN.contains(anim.type())) return;
        float t = anim.elapsed(player.level().getGameTime(), event.getPartialTick());
        ClientShapes.Shape vecchia = ClientShapes.of(player.getUUID());
        // Cambio di specie: per tutta l'animazione il corpo vecchio si dissolve
        // mentre nasce il nuovo, al posto del giocatore.
        if (anim.forward() && vecchia != null && vecchia.type() != anim.type()) {
            event.setCanceled(true);
            // Progress runs over the whole animation, clamped to [0,1], not just over the growth
            // window.
            renderFullBody(event, player, anim, Mth.clamp(t / anim.ticks(), 0.0F, 1.0F));
            return;
        }
        // Attesa prima della crescita: solo i tronconi.
        if (anim.forward() && t >= 5.0F && t < forwardStart(anim)) {
            renderStumps(event, player, anim, t);
            return;
        }
        // Finestra di crescita (in avanti) o di ritiro (all'indietro).
        Float q = windowProgress(anim, t);
        if (q == null) return;
        renderFullBody(event, player, anim, q);
    }

    /** Stand-in della vecchia forma, per giocatore. */
    private static final Map<UUID, LivingEntity> OLD_STAND_INS = new HashMap<>();

    /** Svuota la cache degli stand-in della vecchia forma. */
    static void forget() { OLD_STAND_INS.clear(); }

    /**
     * Disegna lo stand-in della forma al progresso q: in voxel se possibile,
     * altrimenti col renderer dell'entita', scalato e arrossato dall'hurt-time.
     * Nel cambio di specie in voxel disegna anche il corpo vecchio che si dissolve.
     */
    private static void renderFullBody(RenderPlayerEvent.Pre event, Player player,
                                       ClientCarne.Anim anim, float q) {
        LivingEntity standIn = ShapeSkin.standIn(player,
                new ClientShapes.Shape(anim.type(), 0.0F, 0.0F, 0.0F, 1.0F));
        if (standIn == null) return; // tipo non istanziabile: niente disegno
        ShapeSkin.dress(standIn, player);
        Minecraft mc = Minecraft.getInstance();
        int gore = 0x8E24C8;
        ClientShapes.Shape vecchia = ClientShapes.of(player.getUUID());
        boolean fatto;
        // Both voxel paths return whether they drew. False falls through to the scaled entity
        // render below.
        if (standIn instanceof DragoEntity drago) {
            fatto = ClientDrago.voxel(drago, event.getPoseStack(),
                    event.getMultiBufferSource(), event.getPackedLight(),
                    event.getPartialTick(), anim.scale(), q, anim.forward());
        } else {
            fatto = MobVoxel.render(standIn, player, event.getPoseStack(),
                    event.getMultiBufferSource(), event.getPackedLight(),
                    event.getPartialTick(), anim.scale(), anim.scale(), q,
                    anim.forward(), gore, anim.forward()
                            ? MobVoxel.Verso.DAL_CORPO : MobVoxel.Verso.DALL_ALTO);
        }
        if (fatto) {
            // Cambio di specie: il corpo vecchio si dissolve sullo stesso q.
            if (anim.forward() && vecchia != null && vecchia.type() != anim.type()) {
                LivingEntity prima = oldStandIn(player, vecchia.type());
                if (prima != null) {
                    ShapeSkin.dress(prima, player);
                    // A recorded scale of zero or less is treated as 1.
                    float sv = vecchia.scale() > 0.0F ? vecchia.scale() : 1.0F;
                    if (prima instanceof DragoEntity drago1) {
                        ClientDrago.voxel(drago1, event.getPoseStack(),
                                event.getMultiBufferSource(), event.getPackedLight(),
                                event.getPartialTick(), sv, q, false);
                    } else {
                        MobVoxel.render(prima, player, event.getPoseStack(),
                                event.getMultiBufferSource(), event.getPackedLight(),
                                event.getPartialTick(), sv, sv, q, false, gore,
                                MobVoxel.Verso.DALL_ALTO);
                    }
                }
            }
            return;
        }
        // Ripiego: lo stand-in col renderer dell'entita', scalato.
        float p = smoothstep(q);
        float xzScale;
        float yScale;
        if (anim.forward()) {
            yScale = xzScale = Mth.lerp(p, MIN_SCALE, anim.scale());
        } else {
            // All'indietro si parte dalla scala piena; l'altezza cala prima della larghezza.
            yScale = Mth.lerp(p, anim.scale(), MIN_SCALE);
            // Width moves only 55% of the way. At scale 1 and p = 1, height is 0.15 and width is 1
            // - 0.55 * 0.85 = 0.5325.
            xzScale = Mth.lerp(p * 0.55F, anim.scale(), MIN_SCALE);
        }
        // Hurt-time: tinta rossa, piena quando la forma e' piccola.
        standIn.hurtTime = Math.round(anim.forward() ? Mth.lerp(q, 10.0F, 0.0F) : Mth.lerp(q, 0.0F, 10.0F));
        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();
        poseStack.scale(xzScale, yScale, xzScale);
        // The catch takes every Throwable, so popPose below is always reached and the pose stack
        // stays balanced.
        try {
            mc.getEntityRenderDispatcher().render(standIn, 0.0D, 0.0D, 0.0D,
                    standIn.getYRot(), event.getPartialTick(), poseStack,
                    event.getMultiBufferSource(), event.getPackedLight());
        } catch (Throwable broken) {
            // Il tipo si segna come rotto: l'avviso esce una volta sola.
            ShapeSkin.BROKEN.add(anim.type());
            LustMod.LOGGER.warn("Non si puo' disegnare {} durante la trasfigurazione - "
                    + "il suo renderer ha rifiutato il sostituto a meta' scena", anim.type(), broken);
        }
        poseStack.popPose();
    }

    /**
     * Disegna solo gli arti dello stand-in, che crescono da zero fino a
     * MIN_SCALE durante l'attesa prima della crescita.
     */
    private static void renderStumps(RenderPlayerEvent.Pre event, Player player,
                                     ClientCarne.Anim anim, float t) {
        LivingEntity standIn = ShapeSkin.standIn(player,
                new ClientShapes.Shape(anim.type(), 0.0F, 0.0F, 0.0F, 1.0F));
        if (standIn == null) return; // tipo non istanziabile: niente disegno
        CreaturePartRender.Rig rig = CreaturePartRender.rigOf(standIn);
        if (rig == null) return;     // niente ossa, niente tronconi
        ShapeSkin.dress(standIn, player);
        // The window runs from tick 5 to the growth start and lasts at least 1 tick. Example: a
        // start of 15 gives 10 ticks; at t = 10, p = 0.5 and scale = 0.075.
        float window = Math.max(1.0F, forwardStart(anim) - 5.0F);
        float p = Mth.clamp((t - 5.0F) / window, 0.0F, 1.0F);
        float scale = Mth.lerp(smoothstep(p), 0.0F, MIN_SCALE);
        // Stumps are always fully tinted.
        standIn.hurtTime = Math.round(HURT_HIGH);
        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();
        poseStack.scale(scale, scale, scale);
        try {
            CreaturePartRender.renderOnlyParts(rig, LIMB_SLOTS,
                    () -> Minecraft.getInstance().getEntityRenderDispatcher()
                            .render(standIn, 0.0D, 0.0D, 0.0D, standIn.getYRot(),
                                    event.getPartialTick(), poseStack, event.getMultiBufferSource(),
                                    event.getPackedLight()));
        } catch (Throwable broken) {
            // Il tipo si segna come rotto: l'avviso esce una volta sola.
            ShapeSkin.BROKEN.add(anim.type());
            LustMod.LOGGER.warn("Non si puo' disegnare il moncone di {} - "
                    + "il suo renderer ha rifiutato il sostituto a meta' scena",
                    anim.type(), broken);
        }
        poseStack.popPose();
    }

    /** Stand-in della vecchia forma, riusato finche' la specie resta la stessa. */
    private static LivingEntity oldStandIn(Player owner, EntityType<?> type) {
        // One entity is cached per player and replaced when the old species changes. Entries stay
        // until forget().
        LivingEntity kept = OLD_STAND_INS.get(owner.getUUID());
        if (kept != null && kept.getType() == type) return kept;
        // If create yields null or a non-living entity, nothing is cached and null is returned.
        Entity made = type.create(owner.level());
        if (made instanceof LivingEntity living) {
            living.setInvisible(false);
            OLD_STAND_INS.put(owner.getUUID(), living);
            return living;
        }
        return null;
    }

    /**
     * Progresso q nella finestra di crescita, {@code null} fuori dalla finestra:
     * in avanti la finestra chiude l'animazione, all'indietro la apre.
     */
    private static Float windowProgress(ClientCarne.Anim anim, float t) {
        float crescita = growthTicks(anim);
        if (anim.forward()) {
            float inizio = forwardStart(anim);
            if (t < inizio) return null;
            return Mth.clamp((t - inizio) / crescita, 0.0F, 1.0F);
        }
        // Backward, the window is [0, crescita] from the start of the animation; after it, the
        // result is null.
        if (t > crescita) return null;
        return Mth.clamp(t / crescita, 0.0F, 1.0F);
    }

    /**
     * Eases 0..1 with flat ends: 0.5 maps to 0.5 and 0.25 to 0.15625. Input is expected in [0,1].
     */
    private static float smoothstep(float x) {
        return x * x * (3.0F - 2.0F * x);
    }
}
