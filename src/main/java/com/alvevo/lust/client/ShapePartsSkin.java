package com.alvevo.lust.client;

import com.alvevo.authcore.api.AutoLogs;
import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import com.alvevo.lust.LionHead;
import com.alvevo.lust.LustMod;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/**
 * Chi indossa un pezzo di mob resta disegnato come se stesso, e sopra di lui si
 * disegnano a voxel soltanto le parti indossate.
 *
 * Le parti si leggono dal modello di un sosia del mob, preso e vestito come in
 * {@link ShapeSkin}.
 */
@EventBusSubscriber(modid = "reauthlust", value = Dist.CLIENT)
public final class ShapePartsSkin {
    /**
     * Holds each mob type already warned about for having no recognisable parts. Set.add returns
     * false on a repeat, so each type is logged once.
     */
    private static final Set<EntityType<?>> SENZA_PARTI = new HashSet<>();
    /**
     * Keyed by the tick the piece was put on, so the summary below is logged once per wearing and
     * not on every frame.
     */
    private static final Set<Long> DETTO = new HashSet<>();

    private ShapePartsSkin() {
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        // La carne e la trasformazione completa hanno la precedenza sui pezzi.
        if (ClientCarne.of(player.getUUID(), player.level().getGameTime()) != null)
            return;
        if (ClientShapes.of(player.getUUID()) != null)
            return;

        ClientShapeParts.Worn worn = ClientShapeParts.of(player.getUUID());
        // Returning on an empty set also keeps the EnumSet.copyOf below from throwing, since
        // copying a collection that is not an EnumSet needs at least one element.
        if (worn == null || worn.parts().isEmpty())
            return;
        // Un tipo il cui renderer si e' gia' rotto non si prova piu'.
        if (ShapeSkin.BROKEN.contains(worn.type()))
            return;

        // Il sosia del mob, da cui si leggono le parti.
        LivingEntity standIn = ShapeSkin.standIn(player, new ClientShapes.Shape(worn.type(), 0, 0, 0, 1.0f));
        if (standIn == null)
            return;
        CreaturePartRender.Rig rig = CreaturePartRender.rigOf(standIn);
        if (rig == null) {
            // Un modello senza parti riconoscibili: si avvisa una volta sola e il
            // giocatore resta disegnato com'e'.
            if (SENZA_PARTI.add(worn.type())) {
                LustMod.LOGGER.warn(
                        "Il modello di {} non ha nessuna delle sei parti con un nome riconoscibile: non si puo' indossarne un pezzo solo",
                        worn.type());
            }
            return;
        }

        // This runs only after the rig check, so a type with no readable parts is never dressed or
        // ticked.
        ShapeSkin.dress(standIn, player);

        // Il pezzo cresce nei primi dieci tick da quando lo si indossa.
        long eta = player.level().getGameTime() - worn.since();
        // For example, 5 ticks in with a partial tick of 0.5 gives 5.5 / 10 = 0.55. From 10 ticks
        // on it stays at 1.
        float crescita = Math.min(1.0f, (eta + event.getPartialTick()) / 10.0f);
        // If the start tick is ahead of the current game time, the age is negative and nothing is
        // drawn yet.
        if (crescita <= 0)
            return;

        // I voxel si disegnano solo per un giocatore del client.
        if (!(player instanceof AbstractClientPlayer suo)) {
            return;
        }
        // Il braccio che porta una testa da leone non riceve il pezzo del mob.
        EnumSet<VoxelBodyPart> parti =
                EnumSet.copyOf(worn.parts());
        // The parts are a copy, so removing arms here leaves worn.parts() unchanged for the next
        // frame.
        for (LionHead testa : LionHead.di(player)) {
            parti.remove(testa.braccioDestro()
                    ? VoxelBodyPart.RIGHT_ARM
                    : VoxelBodyPart.LEFT_ARM);
        }
        // The event is never cancelled here, so the player's own model is still drawn under the
        // voxels.
        boolean disegnato = MobVoxel.indossa(
                standIn, suo, event.getPoseStack(), event.getMultiBufferSource(),
                event.getPackedLight(), event.getPartialTick(), worn.scale(), crescita,
                0x8E24C8,
                parti);
        if (DETTO.add(worn.since())) {
            AutoLogs.info(LustMod.LOGGER,
                    "Pezzo di {} addosso: parti {}, modello {}, voxel {}, taglia {}",
                    worn.type(), worn.parts(),
                    disegnato ? "letto" : "NON leggibile",
                    MobVoxel.ultimiVoxel(), worn.scale());
        }
    }
}
