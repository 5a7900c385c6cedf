package com.alvevo.lust.client;

import com.alvevo.lust.entity.DragoEntity;
import com.alvevo.lust.mixin.GuardianInvoker;
import com.alvevo.lust.mixin.SpellcasterAccessor;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.animal.Pufferfish;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.SpellcasterIllager;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;

/**
 * Quello che il mob sta facendo in questo momento, dal lato di chi guarda: le azioni
 * arrivano dal server e qui si applicano al sostituto.
 */
public final class ClientMobAzioni {

    private ClientMobAzioni() {}

    /** Un'azione: tipo, tick d'inizio, durata e bersaglio. */
    private record Azione(byte tipo, long da, int durata, int bersaglio) {}

    /**
     * Keyed by the player's entity id. The start tick is the client's game time when the message
     * arrives.
     */
    private static final Map<Integer, Azione> AZIONI = new HashMap<>();
    private static final Map<Integer, Long> INIZIATE = new HashMap<>();
    private static final Map<Integer, Boolean> COLPIVA = new HashMap<>();

    public static void inizia(int chi, byte tipo, int durata, int bersaglio) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // A new action replaces the one in progress for the same player.
        AZIONI.put(chi, new Azione(tipo, mc.level.getGameTime(), durata, bersaglio));
        /* Anche il drago riceve la stessa azione. */
        ClientDrago.azione(chi, tipo, durata, bersaglio);
    }

    /** Applica al sostituto lo stato dell'azione in corso e il gesto d'attacco del giocatore. */
    static void recita(LivingEntity sostituto, Player lei) {
        long adesso = lei.level().getGameTime();
        Azione a = AZIONI.get(lei.getId());
        // Active while elapsed < durata. For da = 100 and durata = 20, that is ticks 100 to 119. A
        // durata of 0 or less is never active.
        boolean attiva = a != null && adesso - a.da() < a.durata();
        byte tipo = attiva ? a.tipo() : 0;

        if (sostituto instanceof DragoEntity drago) {
            drago.lei = lei;
            drago.azione = tipo;
            drago.azioneDa = attiva ? (adesso - a.da()) : 0f;
            drago.dato = attiva ? a.bersaglio() : 0;
        } else if (sostituto instanceof Creeper creeper) {
            creeper.setSwellDir(tipo == 1 ? 1 : -1);
        } else if (sostituto instanceof Ghast ghast) {
            ghast.setCharging(tipo == 2);
        } else if (sostituto instanceof SpellcasterIllager mago) {
            mago.getEntityData().set(SpellcasterAccessor.lust$incantesimo(),
                    (byte) (tipo == 4 ? 2 : tipo == 8 ? 1 : 0));
        } else if (sostituto instanceof Guardian guardiano) {
            /* Il bersaglio non si cerca: lo manda il server. */
            ((GuardianInvoker) guardiano).lust$bersaglio(tipo == 5 ? a.bersaglio() : 0);
            if (tipo == 5) {
                ((GuardianInvoker) guardiano).lust$carica((int) (adesso - a.da()));
            }
        } else if (sostituto instanceof Pufferfish palla) {
            palla.setPuffState(tipo == 7 ? 2 : 0);
        } else if (sostituto instanceof Frog rana && tipo == 9
                && rana.getPose() != Pose.USING_TONGUE) {
            rana.setPose(Pose.USING_TONGUE);
        }

        /* Gli eventi d'inizio partono una volta sola per ogni azione. */
        if (a != null && !Long.valueOf(a.da()).equals(INIZIATE.get(lei.getId()))) {
            INIZIATE.put(lei.getId(), a.da());
            if (a.tipo() == 3 && sostituto instanceof Warden) {
                sostituto.handleEntityEvent((byte) 62);
            } else if (a.tipo() == 6) {
                sostituto.handleEntityEvent(a.durata() > 0 ? (byte) 58 : (byte) 59);
            }
        }
        // The closing event is sent before removal. INIZIATE keeps the tick, so a late duplicate
        // does not restart it.
        if (a != null && !attiva) {
            if (a.tipo() == 6) sostituto.handleEntityEvent((byte) 59);
            AZIONI.remove(lei.getId());
        }
        /* L'attacco segue il gesto del giocatore. */
        boolean colpisce = lei.swinging;
        if (colpisce && !COLPIVA.getOrDefault(sostituto.getId(), false)) {
            sostituto.handleEntityEvent((byte) 4); /* Evento d'attacco del mob. */
            GeoShapeAnims.attack(sostituto);
        }
        COLPIVA.put(sostituto.getId(), colpisce);
        if (sostituto instanceof Mob mob) {
            /* L'Illusionista è aggressivo solo tendendo l'arco. */
            boolean aggressivo = sostituto.getType() == EntityType.ILLUSIONER
                    ? lei.isUsingItem() && lei.getUseItem().getItem() instanceof BowItem
                    : colpisce || lei.isUsingItem();
            mob.setAggressive(aggressivo);
        }
    }

    /** Vero finché l'azione della lingua è ancora in corso. */
    static boolean tienePosa(Player lei) {
        Azione a = AZIONI.get(lei.getId());
        return a != null && a.tipo() == 9
                && lei.level().getGameTime() - a.da() < a.durata();
    }

    public static void dimentica() {
        ClientDrago.dimentica();
        AZIONI.clear();
        INIZIATE.clear();
        COLPIVA.clear();
    }
}
