package com.alvevo.lust.client;

import com.alvevo.authcore.api.AutoLogs;
import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import com.alvevo.lust.LionHead;
import com.alvevo.lust.LustMod;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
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
 * disegnano soltanto le parti indossate.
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
        if (worn == null || worn.parts().isEmpty())
            return;
        // I pezzi si disegnano solo per un giocatore del client.
        if (!(player instanceof AbstractClientPlayer suo)) {
            return;
        }

        // Il pezzo cresce nei primi dieci tick da quando lo si indossa.
        long eta = player.level().getGameTime() - worn.since();
        // For example, 5 ticks in with a partial tick of 0.5 gives 5.5 / 10 = 0.55. From 10 ticks
        // on it stays at 1.
        float crescita = Math.min(1.0f, (eta + event.getPartialTick()) / 10.0f);
        // If the start tick is ahead of the current game time, the age is negative and nothing is
        // drawn yet.
        if (crescita <= 0)
            return;

        // Ogni donatore (mob e variante) ha il suo sosia e i suoi pezzi.
        Map<ClientShapeParts.Graft, Map<VoxelBodyPart, ClientShapeParts.Graft>> donatori = new LinkedHashMap<>();
        worn.grafts().forEach((parte, g) -> donatori.computeIfAbsent(
                new ClientShapeParts.Graft(g.type(), "", 1.0f, g.variant()),
                k -> new EnumMap<>(VoxelBodyPart.class)).put(parte, g));
        // Il braccio che porta una testa da leone non riceve il pezzo del mob.
        for (LionHead testa : LionHead.di(player)) {
            for (Map<VoxelBodyPart, ClientShapeParts.Graft> suoi : donatori.values())
                suoi.remove(testa.braccioDestro() ? VoxelBodyPart.RIGHT_ARM : VoxelBodyPart.LEFT_ARM);
        }

        float sporge = 0.0f;
        for (Map.Entry<ClientShapeParts.Graft, Map<VoxelBodyPart, ClientShapeParts.Graft>> dono : donatori.entrySet()) {
            EntityType<?> tipo = dono.getKey().type();
            Map<VoxelBodyPart, ClientShapeParts.Graft> pezzi = dono.getValue();
            // Un tipo il cui renderer si e' gia' rotto non si prova piu'.
            if (pezzi.isEmpty() || ShapeSkin.BROKEN.contains(tipo))
                continue;
            // Il sosia del mob, da cui si leggono le parti.
            LivingEntity standIn = ShapeSkin.standIn(player, new ClientShapes.Shape(tipo, 0, 0, 0, 1.0f));
            if (standIn == null)
                continue;
            ShapeSkin.dress(standIn, player);
            Varianti.applica(standIn, dono.getKey().variant());

            // Prima il renderer che conosce il modello (GeckoLib, Citadel, vanilla), poi le zone
            // lette dal disegno di qualunque renderer.
            ChimeraRig.Rig rig = ChimeraRig.of(standIn);
            boolean disegnato = rig != null && (rig.geo() != null
                    ? GeckoParts.render(standIn, suo, event.getPoseStack(), event.getMultiBufferSource(),
                            event.getPackedLight(), event.getPartialTick(), crescita, pezzi)
                    : ChimeraRig.citadel(rig)
                    ? CitadelParts.render(standIn, suo, event.getPoseStack(), event.getMultiBufferSource(),
                            event.getPackedLight(), event.getPartialTick(), crescita, pezzi)
                    : MobVoxel.indossaVero(standIn, suo, event.getPoseStack(), event.getMultiBufferSource(),
                            event.getPackedLight(), event.getPartialTick(), crescenti(pezzi, crescita)));
            if (!disegnato)
                disegnato = UniversalParts.render(standIn, suo, event.getPoseStack(),
                        event.getMultiBufferSource(), event.getPackedLight(), event.getPartialTick(),
                        crescita, pezzi);
            if (!disegnato && SENZA_PARTI.add(tipo)) {
                // Un modello senza parti riconoscibili: si avvisa una volta sola e il
                // giocatore resta disegnato com'e'.
                LustMod.LOGGER.warn(
                        "Il modello di {} non ha nessuna delle sei parti con un nome riconoscibile: non si puo' indossarne un pezzo solo",
                        tipo);
            }
            // Il busto innestato sporge dalla schiena oltre la scatola del giocatore.
            Float schiena = MobVoxel.SCHIENA.get(player.getUUID());
            if (disegnato && schiena != null && pezzi.containsKey(VoxelBodyPart.BODY))
                sporge = Math.max(sporge, -schiena - player.getBbWidth() * 0.5f);
            if (DETTO.add(worn.since() * 31 + tipo.hashCode())) {
                AutoLogs.info(LustMod.LOGGER,
                        "Pezzo di {} addosso: parti {}, modello {}",
                        tipo, pezzi.keySet(), disegnato ? "letto" : "NON leggibile");
            }
        }
        ClientShapeParts.sporge(player.getUUID(), sporge);
    }

    /** I pezzi con la taglia gia' moltiplicata per la crescita, per chi non la prende a parte. */
    private static Map<VoxelBodyPart, ClientShapeParts.Graft> crescenti(
            Map<VoxelBodyPart, ClientShapeParts.Graft> pezzi, float crescita) {
        Map<VoxelBodyPart, ClientShapeParts.Graft> out = new EnumMap<>(VoxelBodyPart.class);
        // The same 0.05 floor the other renderers put on growth.
        pezzi.forEach((parte, g) -> out.put(parte, new ClientShapeParts.Graft(
                g.type(), g.from(), g.scale() * Math.max(0.05f, crescita), g.variant())));
        return out;
    }
}
