package com.alvevo.lust;

import static org.junit.jupiter.api.Assertions.*;

import com.alvevo.lust.client.ClientMobShapes;
import com.alvevo.lust.example.Host;

import java.lang.ref.WeakReference;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Arrow;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** La Metamorfosi: la creatura toccata prende la forma armata, o torna sé stessa; e cosa sa fare la forma. */
class MobShapeTest {

    /** Una creatura del tipo, davanti a Dev. */
    private static Mob nasce(Host host, String tipo) {
        String r = host.run("spawn " + tipo);
        return (Mob) host.level.getEntity(Integer.parseInt(r.substring(r.indexOf('#') + 1).trim()));
    }

    /** Sceglie la forma dallo sceglitore, come fa il client. */
    private static String arma(Host host, String tipo) {
        PacketDistributor.sendToServer(new LustNetwork.ChooseShapeMsg(tipo, -1));
        return host.run("tick");
    }

    /** Dev tocca l'entità con la mano data: ciò che torna, e se il tocco è stato preso. */
    private static String tocca(Host host, Entity chi, InteractionHand mano) {
        boolean preso = host.gameBus.post(new PlayerInteractEvent.EntityInteract(host.dev, mano, chi)).isCanceled();
        return (preso ? "preso: " : "") + host.run("");
    }

    private static String tocca(Host host, Entity chi) {
        return tocca(host, chi, InteractionHand.MAIN_HAND);
    }

    @Test
    void ilMaialeToccatoDiventaZombieEPoiTorna() throws Exception {
        Host host = new Host();
        Mob maiale = nasce(host, "minecraft:pig");
        assertTrue(arma(host, "minecraft:zombie").contains("Touch a creature to give it the shape of"));
        assertTrue(tocca(host, maiale).startsWith("preso: "));
        // la carne si scioglie: fermo finché non finisce
        assertTrue(Amalgama.isRunning(maiale.getUUID()));
        assertTrue(maiale.isNoAi());
        host.run("tick " + (Carne.ticksFor(EntityType.ZOMBIE) + 1));

        assertEquals(EntityType.ZOMBIE, MobShape.typeOf(maiale));
        assertFalse(maiale.isNoAi());
        assertEquals(1.95F, maiale.getBbHeight(), 1e-4F);
        assertEquals(20F, maiale.getMaxHealth());
        assertEquals(20F, maiale.getHealth());
        // il client la vede con la sua stazza
        assertEquals(EntityType.ZOMBIE, ClientMobShapes.of(maiale.getUUID()).type());
        assertEquals(1.95F, host.clientLevel.getEntity(maiale.getId()).getBbHeight(), 1e-4F);
        // e chi comincia a guardarla la riceve di nuovo
        ClientMobShapes.forget();
        host.gameBus.post(new PlayerEvent.StartTracking(host.dev, maiale));
        host.run("tick");
        assertEquals(EntityType.ZOMBIE, ClientMobShapes.of(maiale.getUUID()).type());

        assertTrue(arma(host, Metamorphosis.NONE_ID).contains("Touch a creature to give it back its own shape."));
        assertTrue(tocca(host, maiale).contains("is itself again."));
        assertFalse(MobShape.is(maiale));
        assertEquals(0.9F, maiale.getBbHeight(), 1e-4F);
        assertEquals(10F, maiale.getMaxHealth());
        host.run("tick");
        assertNull(ClientMobShapes.of(maiale.getUUID()));
    }

    @Test
    void iRifiutiDellaMetamorfosi() throws Exception {
        Host host = new Host();
        Mob maiale = nasce(host, "minecraft:pig");
        // senza niente di armato il tocco passa
        assertEquals("", tocca(host, maiale));

        arma(host, "minecraft:zombie");
        // la mano sinistra e una cosa non viva non consumano l'armatura
        assertEquals("", tocca(host, maiale, InteractionHand.OFF_HAND));
        assertTrue(tocca(host, new Arrow(host.level, host.ada)).contains("That is not a creature."));
        assertTrue(tocca(host, host.dev).contains("You cannot do this to yourself."));
        // quella di prima è consumata
        assertEquals("", tocca(host, maiale));

        arma(host, Metamorphosis.NONE_ID);
        assertTrue(tocca(host, maiale).contains("It wears no borrowed shape."));

        MobShape.become(maiale, EntityType.ZOMBIE, 1F);
        arma(host, "minecraft:zombie");
        assertTrue(tocca(host, maiale).contains("It already wears that shape."));
        assertFalse(Amalgama.isRunning(maiale.getUUID()));

        // l'armatura scade dopo dieci secondi
        arma(host, "minecraft:cow");
        host.run("tick 201");
        assertEquals("", tocca(host, maiale));
        assertEquals(EntityType.ZOMBIE, MobShape.typeOf(maiale));
    }

    @Test
    void laScalaScelta() throws Exception {
        Host host = new Host();
        Mob maiale = nasce(host, "minecraft:pig");
        PacketDistributor.sendToServer(new LustNetwork.ChooseScaleMsg(3F));
        arma(host, "minecraft:ghast");
        tocca(host, maiale);
        host.run("tick " + (Carne.ticksFor(EntityType.GHAST) + 1));
        // tre volte un ghast passerebbe gli otto blocchi: si ferma a due
        assertEquals(2F, MobShape.scaleOf(maiale));
        assertEquals(8F, maiale.getBbWidth(), 1e-4F);
        assertTrue(maiale.isNoGravity());
    }

    @Test
    void alSoleNonBruciaChiHaUnaFormaCheNonBrucia() throws Exception {
        Host host = new Host();
        Mob nudo = nasce(host, "minecraft:zombie");
        Mob maiale = nasce(host, "minecraft:zombie");
        MobShape.become(maiale, EntityType.PIG, 1F);
        host.run("tick");
        assertTrue(nudo.isOnFire());
        assertFalse(maiale.isOnFire());
    }

    /** Un maiale con la forma di un ghast, tolto dal mondo senza tornare sé stesso. */
    private static WeakReference<Mob> tolto(Host host) {
        Mob maiale = nasce(host, "minecraft:pig");
        MobShape.become(maiale, EntityType.GHAST, 1F);
        maiale.discard();
        host.run("tick");
        return new WeakReference<>(maiale);
    }

    @Test
    void laCreaturaToltaConUnaFormaNonRestaInMemoria() throws Exception {
        WeakReference<Mob> maiale = tolto(new Host());
        for (int i = 0; i < 50 && maiale.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(maiale.get());
    }

    @Test
    void cioCheSaFareLaForma() throws Exception {
        Host host = new Host();
        // il corpo di un blaze non brucia, quello di un merluzzo respira sempre
        Mob maiale = nasce(host, "minecraft:pig");
        MobShape.become(maiale, EntityType.BLAZE, 1F);
        assertFalse(maiale.hurt(maiale.damageSources().onFire(), 4F));
        MobShape.become(maiale, EntityType.COD, 1F);
        maiale.setAirSupply(0);
        host.run("tick");
        assertEquals(maiale.getMaxAirSupply(), maiale.getAirSupply());

        // a mano lo zombie colpisce solo quanto la forma: niente da pollo, due da ragno delle grotte
        Mob zombie = nasce(host, "minecraft:zombie");
        Mob mucca = nasce(host, "minecraft:cow");
        MobShape.become(zombie, EntityType.CHICKEN, 1F);
        assertFalse(mucca.hurt(zombie.damageSources().mobAttack(zombie), 3F));
        assertEquals(10F, mucca.getHealth());
        MobShape.become(zombie, EntityType.CAVE_SPIDER, 1F);
        assertTrue(host.ada.hurt(zombie.damageSources().mobAttack(zombie), 7F));
        assertEquals(18F, host.ada.getHealth());

        // con la forma di uno scheletro tira frecce, e sono sue
        MobShape.become(zombie, EntityType.SKELETON, 1F);
        host.ada.moveTo(zombie.getX() + 4, zombie.getY(), zombie.getZ(), 0, 0);
        zombie.setTarget(host.ada);
        host.run("tick");
        Arrow freccia = (Arrow) host.level.getEntities().stream()
                .filter(e -> e instanceof Arrow).findFirst().orElseThrow();
        assertSame(zombie, freccia.getOwner());
    }
}
