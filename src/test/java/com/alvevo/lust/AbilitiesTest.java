/*
 * Drives the abilities through a Host built by portatrice(), giving it text commands such as
 * press, tick, spawn and lust shape, then checks the server-side state and, where there is one,
 * its client-side mirror. A press can carry a tick count, and most checks come only after a set
 * number of ticks. The helpers tutti and spawn read the host level's entity list, so their results
 * depend on its order and contents. Some tests build a second or third Host so that each scenario
 * starts from its own level.
 */
package com.alvevo.lust;

import static org.junit.jupiter.api.Assertions.*;

import com.alvevo.lust.client.ClientCarica;
import com.alvevo.lust.client.ClientShapes;
import com.alvevo.lust.client.ClientWings;
import com.alvevo.lust.client.MutationScreen;
import com.alvevo.lust.client.ShapeChooserScreen;
import com.alvevo.lust.client.ZampeAnim;
import com.alvevo.lust.entity.TopoEntity;
import com.alvevo.lust.example.Host;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.projectile.DragonFireball;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Le cinque abilità di Lust e il tasto del potere, come le usa Dev dal suo client. */
class AbilitiesTest {

    /**
     * Each call makes a new Host whose first command sets Dev's affinity to 90, before any ability
     * is pressed.
     */
    static Host portatrice() throws Exception {
        Host h = new Host();
        h.run("lust affinity Dev 90");
        return h;
    }

    /**
     * isInstance also matches subclasses. The returned list is an unmodifiable snapshot, but the
     * entities in it are live objects, so a caller can read an element's state again after more
     * ticks.
     */
    static <T extends Entity> List<T> tutti(Host h, Class<T> tipo) {
        return h.level.getEntities().stream().filter(tipo::isInstance).map(tipo::cast).toList();
    }

    /**
     * Takes the last entry of getEntities() as the one just spawned. If that entry is not a
     * LivingEntity, the cast throws.
     */
    static LivingEntity spawn(Host h, String tipo) {
        assertTrue(h.run("spawn " + tipo).startsWith("spawned " + tipo));
        List<Entity> tutte = h.level.getEntities();
        return (LivingEntity) tutte.get(tutte.size() - 1);
    }

    @Test
    void aliVoloBoostCaricaEFerite() throws Exception {
        Host h = portatrice();
        // tenuto col salto premuto: decolla e il boost consuma la stamina, anche sul client
        h.mc.options.keyJump.setDown(true);
        String r;
        // The finally block releases jump even if run throws, so later ticks see the key up.
        try { r = h.run("press wings 40"); } finally { h.mc.options.keyJump.setDown(false); }
        assertEquals("", r);
        assertTrue(Wings.out(h.dev) && Wings.inVolo(h.dev) && h.dev.getAbilities().mayfly);
        // After 40 held ticks the stamina must be below 80. The client copy may differ from the
        // server value by at most 4.
        assertTrue(Wings.stamina(h.dev) < 80f, "stamina " + Wings.stamina(h.dev));
        assertEquals(Wings.stamina(h.dev), ClientWings.stamina(h.dev.getUUID()), 4f);
        h.run("tick 3");   // lasciato: atterra e le ali si chiudono
        assertFalse(Wings.inVolo(h.dev) || Wings.out(h.dev) || h.dev.getAbilities().mayfly);

        // un tocco col bersaglio nel mirino: la carica parte
        LivingEntity preda = spawn(h, "minecraft:zombie");
        // A press with no count is a tap, and the charge only shows on both sides after the
        // following 4 ticks.
        h.run("press wings");
        h.run("tick 4");
        assertTrue(Carica.inCorso(h.dev) && ClientCarica.attiva());
        assertSame(preda, Carica.bersaglio(h.dev));

        // un colpo da dietro attraverso le ali aperte le buca
        LivingEntity dietro = (LivingEntity) EntityType.ZOMBIE.create(h.level);
        // Created and added directly rather than through spawn, so that it can be placed exactly.
        h.level.addFreshEntity(dietro);
        Vec3 da = h.dev.position().add(0.5, 0, -3);
        // The feet go at da.y + 1.5 - eyeHeight, which puts the eyes 1.5 above da.y. The position
        // is 0.5 along x and 3 back along z from Dev.
        dietro.moveTo(da.x, da.y + 1.5 - dietro.getEyeHeight(), da.z, 0, 0);
        assertFalse(WingsWounds.bucate(h.dev));
        h.dev.hurt(h.dev.damageSources().mobAttack(dietro), 4);
        assertTrue(WingsWounds.bucate(h.dev));
        // The hit must leave exactly four entries in the wound array.
        assertEquals(4, WingsWounds.di(h.dev).length);
        h.run("press wings");   // il tasto ferma la carica, anche per il client
        h.run("tick 4");
        assertFalse(Carica.inCorso(h.dev) || ClientCarica.attiva());
    }

    @Test
    void trasfigurazioneSceltaCarneERitorno() throws Exception {
        Host h = portatrice();
        assertTrue(h.run("press transfiguration").isEmpty());
        assertTrue(h.run("tick 3").contains("screen open: ShapeChooserScreen"));
        assertInstanceOf(ShapeChooserScreen.class, h.mc.screen);
        // The screen is closed by hand, so the later null check reflects only what the held press
        // did.
        h.mc.setScreen(null);

        // The shape choice is sent before the held press that uses it.
        LustNetwork.sendChooseShape(EntityType.PIG, -1);
        h.run("press transfiguration 8");
        assertTrue(Carne.isRunning(h.dev.getUUID()));
        h.run("tick 40");
        assertEquals(EntityType.PIG, Shape.typeOf(h.dev));
        assertNotNull(ClientShapes.of(h.dev.getUUID()));
        assertNull(h.mc.screen, "una tenuta non apre la scelta");

        h.run("press transfiguration 8");   // di nuovo: si torna sé stessa
        h.run("tick 40");
        assertFalse(Shape.is(h.dev));

        // A mask with a single bit set at RIGHT_ARM's ordinal; an ordinal of 2, for example, gives
        // 4.
        LustNetwork.sendChooseParts(1 << com.alvevo.authcore.voxel.common.VoxelBodyPart.RIGHT_ARM.ordinal());
        h.run("press transfiguration 8");   // solo un braccio: un innesto
        h.run("tick 40");
        assertTrue(ShapeParts.is(h.dev));
        assertFalse(Shape.is(h.dev));
    }

    @Test
    void mutazioneTopoViaggioECodaDelDrago() throws Exception {
        Host h = portatrice();
        h.run("press mutation");
        assertTrue(h.run("tick 4").contains("screen open: MutationScreen"));
        assertInstanceOf(MutationScreen.class, h.mc.screen);
        h.mc.setScreen(null);

        h.run("press mutation 12");   // tenuto: un topo piantato qui
        List<TopoEntity> topi = tutti(h, TopoEntity.class);
        assertEquals(1, topi.size());
        Vec3 qui = topi.get(0).position();
        // The local player is moved away before the second held press, so the equality checks show
        // that both copies jumped back to the saved spot.
        h.local.moveTo(20, 0, 20, 0, 0);
        h.run("tick 5");
        h.run("press mutation 12");   // di nuovo: il viaggio fino al topo
        assertTrue(Topi.inViaggio(h.dev));
        assertEquals(qui, h.dev.position());
        assertEquals(qui, h.local.position());
        assertTrue(tutti(h, TopoEntity.class).isEmpty());
        // The travel state must clear within these 200 ticks.
        h.run("tick 200");
        assertFalse(Topi.inViaggio(h.dev));

        // nel corpo del drago: la spazzata di coda
        assertTrue(h.run("lust shape reauthlust:black_dragon").contains("Dev wears reauthlust:black_dragon"));
        LivingEntity golem = spawn(h, "minecraft:iron_golem");
        h.run("press mutation");
        h.run("tick 10");
        assertTrue(golem.getHealth() < golem.getMaxHealth());
        assertTrue(tutti(h, TopoEntity.class).isEmpty() && h.mc.screen == null);
    }

    @Test
    void zampateTreColpiAliEArtiglio() throws Exception {
        Host h = portatrice();
        LivingEntity golem = spawn(h, "minecraft:iron_golem");
        float prima = golem.getHealth();
        String[] clip = {"zampata_destra", "zampata_sinistra", "zampata_doppia"};
        // The waits are 7, 7 and then 14 ticks. Because prima is updated after each hit, every
        // press must deal new damage.
        for (int i = 0; i < 3; i++) {
            h.run("press paws");
            h.run("tick " + (i == 2 ? 14 : 7));
            assertEquals(clip[i], ZampeAnim.nome(h.local));
            assertTrue(golem.getHealth() < prima, clip[i]);
            prima = golem.getHealth();
        }
        h.run("press wings");   // la chiusura con le ali
        assertTrue(Zampate.inAli(h.dev) && Wings.out(h.dev));
        // Two ticks after the wings press, the client clip is already the wing kick.
        h.run("tick 2");
        assertEquals("ali_calcio", ZampeAnim.nome(h.local));
        h.run("tick 110");
        assertFalse(Zampate.inCorso(h.dev));
        assertTrue(golem.getHealth() < prima);

        Host d = portatrice();   // drago: l'artiglio
        d.run("lust shape reauthlust:black_dragon");
        LivingEntity bersaglio = spawn(d, "minecraft:iron_golem");
        d.run("press paws");
        d.run("tick 8");
        assertTrue(bersaglio.getHealth() < bersaglio.getMaxHealth());
        assertFalse(Zampate.inCorso(d.dev));

        Host m = portatrice();   // chi muore a metà catena ridà l'IA allo stordito
        LivingEntity stordito = spawn(m, "minecraft:iron_golem");
        m.run("press paws");
        m.run("tick 7");
        // After one press and 7 ticks the golem has its AI off. The lives are set to 0 so that
        // hurt 100 ends the chain while the golem is still stunned.
        assertTrue(((Mob) stordito).isNoAi());
        m.run("lust lives Dev 0");
        m.run("hurt 100");
        m.run("tick");
        assertFalse(((Mob) stordito).isNoAi());
    }

    @Test
    void fauciTestaDiLeoneESoffioDelDrago() throws Exception {
        Host h = portatrice();
        h.run("press beast_maw");
        h.run("tick 4");
        List<LionHead> teste = tutti(h, LionHead.class);
        assertEquals(1, teste.size());
        // Checked right after the 4 ticks, on the local player.
        assertEquals(1, LionHead.di(h.local).size());   // il client la vede uscire dalla mano
        assertNotEquals(LionHead.RITORNO, teste.get(0).stato());
        // Held for 10 ticks, the same key switches the live head to RITORNO. It must be gone after
        // 60 more ticks.
        h.run("press beast_maw 10");   // tenuto: richiama
        assertEquals(LionHead.RITORNO, teste.get(0).stato());
        h.run("tick 60");
        assertTrue(tutti(h, LionHead.class).isEmpty());

        Host d = portatrice();
        d.run("lust shape reauthlust:black_dragon");
        LivingEntity golem = spawn(d, "minecraft:iron_golem");
        Vec3 bocca = Drago.bocca(d.dev.position(), d.dev.getYHeadRot(), Shape.scaleOf(d.dev));
        // The golem is put 1 below the mouth height and 5 along +z from the mouth, which
        // Drago.bocca derives from Dev's position, head yaw and shape scale.
        golem.moveTo(bocca.x, bocca.y - 1, bocca.z + 5, 0, 0);
        d.run("press beast_maw 50");
        assertTrue(golem.getHealth() < golem.getMaxHealth());
        assertTrue(golem.isOnFire());
        assertTrue(tutti(d, LionHead.class).isEmpty());
    }

    @Test
    void tastoDelPotereDellaForma() throws Exception {
        Host h = portatrice();
        h.run("press power");   // senza forma: niente
        assertTrue(tutti(h, DragonFireball.class).isEmpty());
        // il blaze: una raffica di tre
        h.run("lust shape minecraft:blaze");
        // One tick passes after each shape change before power is pressed.
        h.run("tick");
        h.run("press power");
        h.run("tick 100");   // la raffica, poi il riposo
        // After 100 ticks there must be exactly three small fireballs in the level.
        assertEquals(3, tutti(h, SmallFireball.class).size());
        h.run("lust shape minecraft:ender_dragon");
        h.run("tick");
        assertEquals("", h.run("press power"));
        h.run("tick");
        assertEquals(1, tutti(h, DragonFireball.class).size());
        // con lo Shift tenuto, l'evocatore chiama i Vex
        h.run("key sneak down");
        try {
            h.run("lust shape minecraft:evoker");
            h.run("tick 100");
            h.run("press power");
            h.run("tick 25");
        } finally { h.run("key sneak up"); }
        assertFalse(tutti(h, Vex.class).isEmpty());
    }
}
