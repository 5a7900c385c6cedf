/*
 * Drives the Lust abilities through the Host harness with text commands such as press, tick, spawn
 * and lust affinity. It then checks the returned text, the entities in the level and the cooldowns
 * kept in AuthData. The two helpers count live instances of a class and turn a stored cooldown
 * into the ticks still left. Each test builds a fresh Host, so affinity, shapes and rests never
 * carry between tests. Affinity 90 is set first wherever the player must carry Lust, since the
 * first test shows that without it every ability key is refused.
 */
package com.alvevo.lust;

import static org.junit.jupiter.api.Assertions.*;

import com.alvevo.authcore.AuthData;
import com.alvevo.lust.entity.TopoEntity;
import com.alvevo.lust.example.Host;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** Le regole sotto le abilità: chi è rifiutato, tocco contro tenuta, passi della catena, riposi. */
class AbilityRulesTest {

    /**
     * Counts every entity in the level that is an instance of the given class, subclasses
     * included, because the filter uses Class.isInstance.
     */
    static int quanti(Host h, Class<?> tipo) {
        return (int) h.level.getEntities().stream().filter(tipo::isInstance).count();
    }

    /**
     * Ticks of rest still left: the value stored under the ability's cooldown id minus the current
     * game time, so anything above zero means the ability is still resting; e.g. stored 140 at
     * game time 100 gives 40.
     */
    static long riposo(Host h, com.alvevo.authcore.api.Ability ab) {
        return AuthData.getCooldown(h.dev, ab.cooldownId()) - h.level.getGameTime();
    }

    @Test
    void chiNonPortaLustERifiutatoDaOgniTasto() throws Exception {
        Host h = new Host();
        h.run("spawn minecraft:zombie");
        // The same refusal is expected from all four keys; the number after the key is a hold
        // length, and the press output is joined with four ticks so messages sent on either step
        // are caught.
        for (String ab : new String[] {"transfiguration", "mutation", "paws", "beast_maw"}) {
            String r = h.run("press " + ab + " 12") + h.run("tick 4");
            assertTrue(r.contains("the key of reauthlust:" + ab + " does nothing now"), r);
            assertTrue(r.contains("Lust turns away from you."), r);
        }
        // Besides the messages nothing may have started: no screen, no rat or lion head, no paw
        // chain and no flesh process.
        assertNull(h.mc.screen);
        assertEquals(0, quanti(h, TopoEntity.class) + quanti(h, LionHead.class));
        assertFalse(Zampate.inCorso(h.dev) || Carne.isRunning(h.dev.getUUID()));
    }

    @Test
    void trasfigurazioneTenutaSenzaSceltaERiposoDopoLaCarne() throws Exception {
        Host h = new Host();
        h.run("lust affinity Dev 90");
        // An 8-tick hold with no shape chosen yet is refused with a message, and a hold must not
        // open the choice screen either.
        String r = h.run("press transfiguration 8") + h.run("tick 3");
        assertTrue(r.contains("Choose a shape first."), r);
        assertNull(h.mc.screen, "una tenuta non apre la scelta");

        // A pig shape with parts mask 0 makes the next hold fail at the parts check instead of the
        // shape check; -1 is then accepted where 0 was refused.
        LustNetwork.sendChooseShape(EntityType.PIG, -1);
        LustNetwork.sendChooseParts(0);
        r = h.run("press transfiguration 8") + h.run("tick 3");
        assertTrue(r.contains("Choose at least one part."), r);
        assertFalse(Carne.isRunning(h.dev.getUUID()));

        LustNetwork.sendChooseParts(-1);
        // With parts chosen, the hold starts Carne and sets the rest before any tick has run, so
        // the press after three ticks is refused.
        h.run("press transfiguration 8");
        assertTrue(Carne.isRunning(h.dev.getUUID()));
        assertTrue(riposo(h, LustAuthority.transfiguration()) > 0);
        h.run("tick 3");
        assertTrue(h.run("press transfiguration").contains("does nothing now"));
    }

    @Test
    void iTopiStanchiDopoIlViaggio() throws Exception {
        Host h = new Host();
        h.run("lust affinity Dev 90");
        h.run("press mutation 9");   // sotto i dieci tick è un tocco: la mutazione, niente topo
        // The tap opens MutationScreen within three ticks; the screen is cleared by hand so the
        // later screen asserts start from null.
        assertTrue(h.run("tick 3").contains("screen open: MutationScreen"));
        assertEquals(0, quanti(h, TopoEntity.class));
        h.mc.setScreen(null);

        h.run("press mutation 12");
        h.run("tick 3");
        // The second 12-tick hold, three ticks after the first, is expected to put the rats in
        // travel.
        h.run("press mutation 12");
        assertTrue(Topi.inViaggio(h.dev));
        h.run("tick 3");
        h.run("press mutation 12");   // in viaggio la tenuta non pianta nulla
        assertEquals(0, quanti(h, TopoEntity.class));
        // After 200 ticks the next hold is refused with the tired message, places no rat and,
        // unlike a tap, opens no screen.
        h.run("tick 200");
        String r = h.run("press mutation 12") + h.run("tick 3");
        assertTrue(r.contains("The rats are tired"), r);
        assertEquals(0, quanti(h, TopoEntity.class));
        assertNull(h.mc.screen, "una tenuta rifiutata non apre la mutazione");
    }

    @Test
    void laCatenaDelleZampeAVuotoOLasciataRiposa() throws Exception {
        Host h = new Host();
        h.run("lust affinity Dev 90");
        h.run("press paws");   // nessuno davanti: a vuoto
        h.run("tick 6");
        assertFalse(Zampate.inCorso(h.dev));
        // Checks the exact rest left when read, PAWS_MISSED minus one, so a change in the tick on
        // which the miss is settled shifts this number.
        assertEquals(LustTuning.PAWS_MISSED.get() - 1, riposo(h, LustAuthority.paws()));
        assertTrue(h.run("press paws").contains("does nothing now"));

        // A second Host gives a clean world with an iron golem as the target, so the chain can
        // land.
        Host g = new Host();
        g.run("lust affinity Dev 90");
        g.run("spawn minecraft:iron_golem");
        g.run("press paws");
        g.run("press paws");   // premuto durante la carica del colpo: prenotato
        g.run("tick 6");
        assertTrue(Zampate.inCorso(g.dev));
        g.run("tick 8");       // il secondo colpo parte da sé e va a segno
        // The golem is taken as the last entity in the level list, which relies on it being the
        // most recently spawned.
        LivingEntity golem = (LivingEntity) g.level.getEntities().get(g.level.getEntities().size() - 1);
        // Both landed hits take the PAW damage, so health must read max minus twice that; a
        // 5-point hit on 100 max health would leave 90.
        assertEquals(golem.getMaxHealth() - 2 * LustTuning.f(LustTuning.PAW), golem.getHealth(), 0.01f);
        g.run("tick " + (LustTuning.COMBO_WINDOW.get() + 1));   // lasciata: la catena si chiude
        assertFalse(Zampate.inCorso(g.dev));
        // A chain that is let go rests for less than PAWS_DROPPED once read, but still more than
        // zero.
        assertTrue(riposo(g, LustAuthority.paws()) > 0 && riposo(g, LustAuthority.paws()) < LustTuning.PAWS_DROPPED.get());
    }

    @Test
    void testeDiLeoneDueManiERiposoAlRitorno() throws Exception {
        Host h = new Host();
        h.run("lust affinity Dev 90");
        // Three taps four ticks apart still leave only two heads, so the third tap adds none.
        for (int i = 0; i < 3; i++) { h.run("press beast_maw"); h.run("tick 4"); }
        assertEquals(2, quanti(h, LionHead.class), "una testa per mano");
        h.run("press beast_maw 8");
        h.run("tick 80");
        assertEquals(0, quanti(h, LionHead.class));
        long r = riposo(h, LustAuthority.beastMaw());
        // The bounds accept any rest above BEAST_MAW_COOLDOWN_ONE minus the 80 elapsed ticks and
        // up to BEAST_MAW_COOLDOWN, so the test does not fix which of the two applies or the tick
        // it began.
        assertTrue(r > LustTuning.BEAST_MAW_COOLDOWN_ONE.get() - 80 && r <= LustTuning.BEAST_MAW_COOLDOWN.get(), "riposo " + r);
        assertTrue(h.run("press beast_maw").contains("does nothing now"));
    }

    @Test
    void dragoStadiDelSoffioERiposiDiArtiglioECoda() throws Exception {
        // Breath stage from a hold length: 0 and 39 give 1, 40 gives 2, 300 gives 5; fase maps
        // stage 2 to 1, 3 to 2 and 5 to 3.
        assertEquals(1, Drago.stadio(0));
        assertEquals(1, Drago.stadio(39));
        assertEquals(2, Drago.stadio(40));
        assertEquals(5, Drago.stadio(300));
        assertEquals(1, Drago.fase(2));
        assertEquals(2, Drago.fase(3));
        assertEquals(3, Drago.fase(5));

        Host h = new Host();
        h.run("lust affinity Dev 90");
        h.run("lust shape reauthlust:black_dragon");
        // In dragon shape, paws and mutation each go to rest after one press; after
        // DRAGON_CLAW_COOLDOWN ticks paws answers with empty text, and even then no paw chain
        // opens.
        h.run("press paws");
        assertTrue(h.run("press paws").contains("does nothing now"));
        h.run("press mutation");
        assertTrue(h.run("press mutation").contains("does nothing now"));
        h.run("tick " + LustTuning.DRAGON_CLAW_COOLDOWN.get());
        assertEquals("", h.run("press paws"));
        assertFalse(Zampate.inCorso(h.dev), "il drago non apre la catena delle zampe");
    }

    @Test
    void ilPotereHaIlSuoRiposo() throws Exception {
        Host h = new Host();
        h.run("lust affinity Dev 90");
        h.run("lust shape minecraft:ender_dragon");
        h.run("tick");
        h.run("press power");
        // The second fireball only after 100 more ticks shows the power rest is no longer than the
        // ticks waited.
        h.run("press power");   // subito dopo: niente
        h.run("tick");
        assertEquals(1, quanti(h, net.minecraft.world.entity.projectile.DragonFireball.class));
        h.run("tick 100");
        h.run("press power");
        h.run("tick");
        assertEquals(2, quanti(h, net.minecraft.world.entity.projectile.DragonFireball.class));
    }
}
