/*
 * Exercises the body rules of a Lust carrier: lost limbs, a head that regrows, madness episodes
 * and the tail toggle. It also covers shapes taken by touch, the bee sting, mutation scales and
 * flesh armour. State is driven through lust commands, network sends and events on the game bus.
 * Each check reads server helpers and client mirrors such as ClientCoda and ClientMutation, and
 * the mirrors change only after a tick. Every test starts from a fresh Host, and most set affinity
 * 90 first, because without it the same inputs are expected to be ignored.
 */
package com.alvevo.lust;

import static org.junit.jupiter.api.Assertions.*;

import com.alvevo.authcore.api.TouchEvent;
import com.alvevo.authcore.voxel.LimbLoss;
import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import com.alvevo.authcore.voxel.common.entity.DetachedBodyPartEntity;
import com.alvevo.lust.client.ClientArmatura;
import com.alvevo.lust.client.ClientCoda;
import com.alvevo.lust.client.ClientMutation;
import com.alvevo.lust.example.Host;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

import org.junit.jupiter.api.Test;

/** Il corpo di Lust: arti persi, la testa che rinasce, la follia, la coda, la forma mangiata, il pungiglione,
 *  la mutazione e l'armatura di carne. */
class BodyTest {

    private static double velocita(Player p) {
        return p.getAttributeValue(Attributes.MOVEMENT_SPEED);
    }

    /**
     * Posts an attack by h.dev on h.ada and reports whether a listener cancelled it; a missing arm
     * is expected to cancel.
     */
    private static boolean attaccoAnnullato(Host h) {
        return h.gameBus.post(new AttackEntityEvent(h.dev, h.ada)).isCanceled();
    }

    @Test
    void unaGambaPersaRallentaUnBraccioPersoDisarma() throws Exception {
        Host h = new Host();
        h.run("lust affinity Dev 90");
        double piena = velocita(h.dev);
        // Full speed is read before the loss, and one tick later a lost right leg must halve it.
        assertEquals("Dev loses right_leg\n", h.run("lust limb right_leg"));
        h.run("tick");
        assertEquals(piena / 2, velocita(h.dev), 1e-9);
        assertFalse(attaccoAnnullato(h));
        h.run("lust limb right_arm");
        assertTrue(attaccoAnnullato(h));
        // il corpo intero torna a correre e a colpire
        assertEquals("whole body\n", h.run("lust whole"));
        h.run("tick");
        assertEquals(piena, velocita(h.dev), 1e-9);
        assertFalse(attaccoAnnullato(h));
    }

    @Test
    void laTestaStaccataRisaleERinasce() throws Exception {
        Host h = new Host();
        h.run("lust affinity Dev 90");
        // The head comes off with rebirth; removing it again is refused, and unknown part names
        // are rejected with a message.
        assertEquals("Dev loses head\n", h.run("lust head rebirth"));
        assertTrue(h.run("lust head").contains("that part is already gone"));
        assertTrue(h.run("lust limb wing").contains("wing is not a body part"));
        // After a tick the head is set to be reborn and speed reads zero. 150 ticks later the head
        // is back, the flag is cleared and no detached head entity remains.
        h.run("tick");
        assertTrue(Decapitazione.rinasce(h.dev.getUUID()));
        assertEquals(0, velocita(h.dev), 1e-9);   // senza testa non si muove
        h.run("tick 150");
        assertFalse(Decapitazione.rinasce(h.dev.getUUID()));
        assertFalse(LimbLoss.isMissing(h.dev, VoxelBodyPart.HEAD));
        assertTrue(h.level.getEntities().stream().noneMatch(e -> e instanceof DetachedBodyPartEntity d
                && !d.isRemoved() && d.bodyPart() == VoxelBodyPart.HEAD));
    }

    @Test
    void laFolliaUnaAllaVoltaStrappaLaTestaCheRinasce() throws Exception {
        Host h = new Host();
        h.run("lust affinity Dev 90");
        // An episode returns empty text and a second one during it is refused. Ten ticks later the
        // head is gone and set to be reborn, and after 150 ticks a new episode is accepted.
        assertEquals("", h.run("lust madness head"));
        assertTrue(h.run("lust madness arm").contains("already happening"));
        h.run("tick 10");
        assertTrue(LimbLoss.isMissing(h.dev, VoxelBodyPart.HEAD));
        assertTrue(Decapitazione.rinasce(h.dev.getUUID()));   // la testa strappata rinasce sempre
        h.run("tick 150");
        assertEquals("", h.run("lust madness arm"));
    }

    @Test
    void chiNonPortaLustNonRallentaNeRinasce() throws Exception {
        Host h = new Host();
        double piena = velocita(h.ada);
        // For h.ada, without affinity, leg and head losses are reported the same way, but speed
        // stays full and no rebirth is set.
        assertEquals("Ada loses right_leg\n", h.run("lust limb right_leg Ada"));
        assertEquals("Ada loses head\n", h.run("lust limb head Ada"));
        h.run("tick");
        assertEquals(piena, velocita(h.ada), 1e-9);
        assertFalse(Decapitazione.rinasce(h.ada.getUUID()));
    }

    @Test
    void laCodaSoloConLustELaMorteLaToglie() throws Exception {
        Host h = new Host();
        LustNetwork.sendCodaScelta(true);   // dal client, senza Lust: rifiutata
        h.run("tick");
        // Both the server flag and the client mirror must stay off.
        assertFalse(Coda.attiva(h.dev));
        assertFalse(ClientCoda.attiva(h.dev.getUUID()));
        h.run("lust affinity Dev 90");
        LustNetwork.sendCodaScelta(true);
        h.run("tick");
        assertTrue(Coda.attiva(h.dev));
        assertTrue(ClientCoda.attiva(h.dev.getUUID()));
        // The reserve is set to 0 before the kill; one tick after the death both tail flags read
        // off.
        h.run("lust lives Dev 0");
        h.dev.kill();
        h.run("tick");
        assertFalse(Coda.attiva(h.dev));
        assertFalse(ClientCoda.attiva(h.dev.getUUID()));
    }

    @Test
    void laFormaMangiataPassaAChiLaPrende() throws Exception {
        Host h = new Host();
        h.run("lust affinity Dev 90");
        h.run("lust shape minecraft:pig");
        // h.ada touches h.dev under Lust; the mend touch leaves h.dev's pig shape in place.
        TouchEvent.post(h.ada, LustAuthority.LUST, null, "mend", h.dev, h.dev.position());
        assertEquals(EntityType.PIG, Shape.typeOf(h.dev));   // solo "take" mangia
        // The take touch moves the pig shape from h.dev to h.ada and marks it as taken from h.dev.
        TouchEvent.post(h.ada, LustAuthority.LUST, null, "take", h.dev, h.dev.position());
        assertFalse(Shape.is(h.dev));
        assertEquals(EntityType.PIG, Shape.typeOf(h.ada));
        assertTrue(Eaten.taken(h.dev, EntityType.PIG));
        // chi l'ha mangiata torna sé stessa: la forma non è più presa
        h.run("lust shape clear");
        Shape.clear(h.ada);
        h.ada.getPersistentData().remove("ReAuthLustEaten");
        assertFalse(Eaten.taken(h.dev, EntityType.PIG));
    }

    @Test
    void lApePungeUnaVoltaSola() throws Exception {
        Host h = new Host();
        h.run("lust affinity Dev 90");
        h.run("lust shape minecraft:bee");
        // The first bee hit lands, poisons and leaves one stinger in h.ada.
        assertTrue(h.ada.hurt(h.dev.damageSources().playerAttack(h.dev), 2));
        assertTrue(h.ada.hasEffect(MobEffects.POISON));
        assertEquals(1, h.ada.getStingerCount());
        assertTrue(Carne.isRunning(h.dev.getUUID()));   // chi punge lo paga, passando per la carne
        // With invulnerability frames cleared, the second hit is still refused, health is
        // unchanged and no stinger is added.
        h.ada.invulnerableTime = 0;
        float prima = h.ada.getHealth();
        assertFalse(h.ada.hurt(h.dev.damageSources().playerAttack(h.dev), 2));
        assertEquals(prima, h.ada.getHealth());
        assertEquals(1, h.ada.getStingerCount());
    }

    @Test
    void laMutazioneSpellaLaTestaPoiArrivaAlClient() throws Exception {
        Host h = new Host();
        // Four scale values, and a part mask holding only the bit at the HEAD ordinal.
        float[] scale = {2F, 1F, 0.3F, 1.2F};
        int testa = 1 << VoxelBodyPart.HEAD.ordinal();
        Mutation.applica(h.dev, new byte[0], scale, testa);   // senza Lust: niente
        h.run("tick 30");
        assertFalse(Mutation.ha(h.dev));
        h.run("lust affinity Dev 90");
        Mutation.applica(h.dev, new byte[0], new float[] {1F, 1F, 1F}, testa);   // tre scale: niente
        Mutation.applica(h.dev, new byte[0], scale, testa);
        // After 13 ticks the head has lost wholeness but the client has no scales yet. Twenty
        // ticks later it holds them: the first and third differ from what was sent (2 to 1.6, 0.3
        // to 0.6), while the second and fourth pass unchanged.
        h.run("tick 13");
        assertTrue(Limbs.wholeness(h.dev, VoxelBodyPart.HEAD) < 1F);
        assertNull(ClientMutation.scaleDi(h.dev.getUUID()));
        h.run("tick 20");
        assertArrayEquals(new float[] {1.6F, 1F, 0.6F, 1.2F}, ClientMutation.scaleDi(h.dev.getUUID()));
        // una scelta nuova mentre la pelle si spella resta quella che vale alla fine
        Mutation.applica(h.dev, new byte[0], new float[] {1.2F, 1F, 1F, 1F}, testa);
        h.run("tick 5");
        // The second choice is sent five ticks into the first, and only the all-ones scales reach
        // the client.
        Mutation.applica(h.dev, new byte[0], new float[] {1F, 1F, 1F, 1F}, testa);
        h.run("tick 30");
        assertArrayEquals(new float[] {1F, 1F, 1F, 1F}, ClientMutation.scaleDi(h.dev.getUUID()));
    }

    @Test
    void lArmaturaNuovaRicresceSullaCarne() throws Exception {
        Host h = new Host();
        // inCorso is not public, so it is fetched by reflection and invoked statically with
        // h.local as the client player.
        var inCorso = ClientArmatura.class.getDeclaredMethod("inCorso",
                net.minecraft.client.player.AbstractClientPlayer.class);
        inCorso.setAccessible(true);
        h.run("tick");
        // The helmet event in the HEAD slot is posted before affinity is set, and reused below
        // once Lust is carried.
        var elmo = new LivingEquipmentChangeEvent(h.dev, EquipmentSlot.HEAD, ItemStack.EMPTY,
                new ItemStack(Items.IRON_HELMET));
        h.gameBus.post(elmo);
        assertEquals(false, inCorso.invoke(null, h.local));   // senza Lust nessuna carne
        h.run("lust affinity Dev 90");
        h.gameBus.post(new LivingEquipmentChangeEvent(h.dev, EquipmentSlot.MAINHAND, ItemStack.EMPTY,
                new ItemStack(Items.IRON_HELMET)));
        assertEquals(false, inCorso.invoke(null, h.local));   // non è uno slot d'armatura
        // The same helmet event, now with Lust, shows flesh regrowing on the client after one
        // tick.
        h.gameBus.post(elmo);
        h.run("tick");
        assertEquals(true, inCorso.invoke(null, h.local));
    }
}
