package com.alvevo.lust;

import static org.junit.jupiter.api.Assertions.*;

import com.alvevo.lust.example.Host;

import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;

/** I mob trattano il giocatore trasformato come la sua forma: bersagli e fughe. */
class FazioniTest {

    private static Mob nasce(Host host, String tipo) {
        String r = host.run("spawn " + tipo);
        return (Mob) host.level.getEntity(Integer.parseInt(r.substring(r.indexOf('#') + 1).trim()));
    }

    @Test
    void loZombieNonPuntaUnoZombie() throws Exception {
        Host host = new Host();
        Mob zombie = nasce(host, "minecraft:zombie");
        zombie.setTarget(host.dev);
        assertSame(host.dev, zombie.getTarget());

        // in forma di zombie, al giro del vicinato lo lascia perdere e non lo riprende
        host.run("lust shape minecraft:zombie");
        host.run("tick 10");
        assertNull(zombie.getTarget());
        zombie.setTarget(host.dev);
        assertNull(zombie.getTarget());

        // chi è stato colpito da lei la punta comunque
        zombie.setLastHurtByMob(host.dev);
        zombie.setTarget(host.dev);
        assertSame(host.dev, zombie.getTarget());
    }

    @Test
    void bersagliSecondoLaForma() throws Exception {
        Host host = new Host();
        Mob zombie = nasce(host, "minecraft:zombie");
        Mob mucca = nasce(host, "minecraft:cow");

        // un golem di ferro lo zombie lo va a cercare da sé
        host.run("lust shape minecraft:iron_golem");
        host.run("tick 10");
        assertSame(host.dev, zombie.getTarget());

        // chi non ha obiettivi di bersaglio risparmia solo i suoi simili
        mucca.setTarget(host.dev);
        assertSame(host.dev, mucca.getTarget());
        mucca.setTarget(null);
        host.run("lust shape minecraft:cow");
        mucca.setTarget(host.dev);
        assertNull(mucca.getTarget());

        // senza forma nessuno è trattenuto
        host.run("lust shape clear");
        mucca.setTarget(host.dev);
        assertSame(host.dev, mucca.getTarget());
    }

    @Test
    void ilCreeperScappaDalGatto() throws Exception {
        Host host = new Host();
        Mob creeper = nasce(host, "minecraft:creeper");

        // da sé stessa nessuno scappa
        host.run("tick 10");
        assertTrue(creeper.getNavigation().isDone());

        // dal gatto sì, lontano da lei
        host.run("lust shape minecraft:cat");
        host.run("tick 10");
        assertFalse(creeper.getNavigation().isDone());
        assertTrue(creeper.getMoveControl().getWantedZ() > creeper.getZ() + 10);

        // un corpo che non teme lo lascia dov'è
        creeper.getNavigation().stop();
        host.run("lust shape minecraft:pig");
        host.run("tick 10");
        assertTrue(creeper.getNavigation().isDone());
    }
}
