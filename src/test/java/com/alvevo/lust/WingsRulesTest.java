package com.alvevo.lust;

import static org.junit.jupiter.api.Assertions.*;

import com.alvevo.lust.example.Host;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Le regole su cui poggiano le ali: chi le porta, tocco e tenuta, ripresa, stamina, ferite, carica. */
class WingsRulesTest {

    @Test
    void soloChiPortaLustEChiLaPerdeLeChiude() throws Exception {
        Host h = new Host();
        String r = h.run("press wings 10");
        assertTrue(r.contains("does nothing now") && r.contains("Lust turns away from you."), r);
        assertFalse(Wings.out(h.dev) || Wings.inVolo(h.dev));

        h.run("lust affinity Dev 90");
        h.run("press wings 20");
        assertTrue(Wings.inVolo(h.dev) && h.dev.getAbilities().mayfly);
        h.run("lust affinity Dev 10");   // l'autorità se ne va: ali chiuse, niente volo
        h.run("tick");
        assertFalse(Wings.out(h.dev) || Wings.inVolo(h.dev) || h.dev.getAbilities().mayfly);
    }

    @Test
    void toccoTieneFuoriTenutaVolaEAtterrareAspettaLaRipresa() throws Exception {
        Host h = new Host();
        h.run("lust affinity Dev 90");
        h.run("press wings 7");   // fino a sei tick dalla pressione è un tocco: non decolla, le ali restano fuori
        assertFalse(Wings.inVolo(h.dev));
        h.run("tick 3");
        assertTrue(Wings.out(h.dev));
        h.run("press wings");     // un secondo tocco le richiude
        h.run("tick 4");
        assertFalse(Wings.out(h.dev));

        h.run("press wings 8");   // dal settimo tick dopo la pressione si vola
        assertTrue(Wings.inVolo(h.dev));
        h.run("tick 3");          // lasciato: atterra
        assertFalse(Wings.inVolo(h.dev));
        h.run("press wings 30");  // entro 60 tick dall'atterraggio non si riparte
        assertFalse(Wings.inVolo(h.dev));
        h.run("tick 30");
        h.run("press wings 10");
        assertTrue(Wings.inVolo(h.dev));
    }

    @Test
    void ilBoostBruciaLaStaminaSoloInVoloEPoiAspettaPrimaDiRicaricare() throws Exception {
        Host h = new Host();
        h.run("lust affinity Dev 90");
        Wings.boost(h.dev, true);   // a terra niente boost
        assertFalse(Wings.inBoost(h.dev));

        h.mc.options.keyJump.setDown(true);
        try { h.run("press wings 110"); } finally { h.mc.options.keyJump.setDown(false); }
        assertEquals(0f, Wings.stamina(h.dev));   // vuota: il boost finisce
        assertFalse(Wings.inBoost(h.dev));
        Wings.boost(h.dev, true);                 // e non riparte senza stamina
        assertFalse(Wings.inBoost(h.dev));
        h.run("tick 5");
        assertEquals(0f, Wings.stamina(h.dev));   // l'attesa prima di ricaricare
        h.run("tick 15");
        assertTrue(Wings.stamina(h.dev) > 0f && Wings.stamina(h.dev) < 10f);
    }

    @Test
    void leAliBucateNonVolanoELeChiuseNonSiBucano() throws Exception {
        Host h = new Host();
        h.run("lust affinity Dev 90");
        LivingEntity dietro = (LivingEntity) EntityType.ZOMBIE.create(h.level);
        h.level.addFreshEntity(dietro);
        Vec3 da = h.dev.position().add(0.5, 0, -3);
        dietro.moveTo(da.x, da.y + 1.5 - dietro.getEyeHeight(), da.z, 0, 0);

        h.dev.hurt(h.dev.damageSources().mobAttack(dietro), 4);   // ali chiuse
        assertFalse(WingsWounds.bucate(h.dev));
        h.run("press wings");
        h.run("tick 4");
        h.dev.invulnerableTime = 0;
        h.dev.hurt(h.dev.damageSources().generic(), 4);           // nessun colpo diretto: nessun foro
        assertFalse(WingsWounds.bucate(h.dev));
        h.dev.invulnerableTime = 0;
        h.dev.hurt(h.dev.damageSources().mobAttack(dietro), 4);
        assertTrue(WingsWounds.bucate(h.dev));

        assertTrue(h.run("press wings 10").contains("Your wings are torn."));
        assertFalse(Wings.inVolo(h.dev));
        h.run("tick 100");   // i fori si rimarginano
        assertFalse(WingsWounds.bucate(h.dev));
        h.run("press wings 10");
        assertTrue(Wings.inVolo(h.dev));
    }

    @Test
    void laCaricaSiFermaColTastoEPoiLeAliSonoStanche() throws Exception {
        Host h = new Host();
        h.run("lust affinity Dev 90");
        h.run("press wings");   // nessun bersaglio: niente carica, solo ali fuori
        h.run("tick 4");
        assertFalse(Carica.inCorso(h.dev));
        assertTrue(Wings.out(h.dev));

        h.run("spawn minecraft:zombie");
        h.run("press wings");
        h.run("tick 4");
        assertTrue(Carica.inCorso(h.dev));
        h.run("press wings");   // il tasto durante la carica la ferma
        h.run("tick 4");
        assertFalse(Carica.inCorso(h.dev));
        assertTrue(Wings.out(h.dev), "dopo la carica le ali restano fuori");

        h.run("press wings");   // in riposo: il tocco non carica
        h.run("tick 4");
        assertFalse(Carica.inCorso(h.dev));
        h.run("press wings 10");   // e non si vola
        assertFalse(Wings.inVolo(h.dev));
        h.run("tick " + LustTuning.CHARGE_KILL.get());
        h.run("press wings");
        h.run("tick 4");
        assertTrue(Carica.inCorso(h.dev));
        h.run("press wings");
        h.run("tick 4");
    }
}
