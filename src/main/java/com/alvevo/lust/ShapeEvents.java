package com.alvevo.lust;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Ciò che la sosia lascia visibile: il nome sopra la testa e nel tab, e le
 * misure del corpo adottato. I dati di forma, ali e sosia si mandano a chi
 * entra, rinasce o comincia a guardare.
 */
@EventBusSubscriber(modid = "reauthlust")
public final class ShapeEvents {

    /** All'ingresso si ricalcolano le misure e, con una sosia, il nome. */
    @SubscribeEvent
    public static void onEntra(PlayerEvent.PlayerLoggedInEvent ev) {
        // Recomputing the size here lets the shape's size apply from login. The name is refreshed
        // only when a sosia is set.
        ev.getEntity().refreshDimensions();
        if (ev.getEntity() instanceof ServerPlayer sp && Shape.nomeDaSosia(sp) != null) {
            sp.refreshDisplayName();
            sp.refreshTabListName();
        }
    }

    /** Primo tracciamento: chi guarda riceve forma, pezzi, ali e sosia del bersaglio. */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking ev) {
        if (ev.getEntity() instanceof ServerPlayer osservatore
            && ev.getTarget() instanceof ServerPlayer bersaglio) {
            // Nothing is sent unless both the watcher and the target are server players. The
            // watcher gets the target's data, not its own.
            LustNetwork.sendShapeTo(osservatore, bersaglio);
            LustNetwork.sendShapePartsTo(osservatore, bersaglio);
            LustNetwork.sendWingsTo(osservatore, bersaglio);
            LustNetwork.sendSosiaTo(osservatore, bersaglio);
        }
    }

    /** Al login il giocatore riceve i propri dati e perde le scelte in sospeso. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent ev) {
        if (ev.getEntity() instanceof ServerPlayer sp) {
            LustNetwork.sendSosia(sp);
            LustNetwork.sendShape(sp);
            LustNetwork.sendShapeParts(sp);
            // Pending picks do not survive a relog.
            ChosenParts.clearPicks(sp);
        }
    }

    /** Dopo la rinascita misure e dati si rimandano; senza sosia si rilegge il nome. */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent ev) {
        if (ev.getEntity() instanceof ServerPlayer sp) {
            sp.refreshDimensions();
            LustNetwork.sendSosia(sp);
            LustNetwork.sendShape(sp);
            LustNetwork.sendShapeParts(sp);
            if (Shape.nomeDaSosia(sp) == null) {
                sp.refreshDisplayName();
                sp.refreshTabListName();
            }
        }
    }

    /** Con una sosia il nome nella lista Tab è il suo. */
    @SubscribeEvent
    public static void onTab(PlayerEvent.TabListNameFormat ev) {
        String nome = Shape.nomeDaSosia(ev.getEntity());
        // Without a sosia the event is left alone and the normal name stays.
        if (nome != null) ev.setDisplayName(Component.literal(nome));
    }

    /** Con una sosia il nome sopra la testa è il suo. */
    @SubscribeEvent
    public static void onNome(PlayerEvent.NameFormat ev) {
        String nome = Shape.nomeDaSosia(ev.getEntity());
        if (nome != null) ev.setDisplayname(Component.literal(nome));
    }

    @SubscribeEvent
    public static void onSize(EntityEvent.Size ev) {
        // The size is decided only on the server, and only for players wearing a shape.
        if (ev.getEntity().level().isClientSide
            || !(ev.getEntity() instanceof Player p) || !Shape.is(p)) return;
        float w = Shape.widthOf(p);
        float h = Shape.heightOf(p);
        // A width or height that is zero or below keeps the default size, so a missing measure
        // never collapses the box.
        if (w <= 0 || h <= 0) return;
        // The eye height comes from the shape on its own rather than being derived from h.
        ev.setNewSize(EntityDimensions.scalable(w, h).withEyeHeight(Shape.eyeOf(p)));
    }

    /**
     * Only static handlers, never instances.
     */
    private ShapeEvents() {}
}
