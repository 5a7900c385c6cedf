/*
 * Puts h.dev in the black dragon shape and checks the fall slam, the purple fire and the ability
 * bar names. Outside any shape, it also checks how MagicBody's absorb gate cuts healing. Falls are
 * simulated by posting LivingFallEvent and reading back its damage multiplier, so the 0.2 cut and
 * the crater show up without real movement. The drago helper builds each dragon Host and asserts
 * the shape took, so a failed shape stops the test at once.
 */
package com.alvevo.lust;

import static org.junit.jupiter.api.Assertions.*;

import com.alvevo.authcore.AuthNetwork;
import com.alvevo.lust.example.Host;
import com.alvevo.remagic.state.MagicBody;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;

import org.junit.jupiter.api.Test;

/** La forma drago: lo schianto a terra col cratere, il fuoco viola; la cura frenata dal gate. */
class DragoTest {

    private static LivingEntity spawn(Host h, String type) {
        h.run("spawn " + type);
        var all = h.level.getEntities();
        return (LivingEntity) all.get(all.size() - 1);
    }

    /** Dev atterra da quell'altezza; torna il moltiplicatore del danno da caduta. */
    private static float cade(Host h, float blocchi) {
        // Posts a fall of the given distance with multiplier 1 and returns the multiplier as left
        // by the listeners.
        return h.gameBus.post(new LivingFallEvent(h.dev, blocchi, 1F)).getDamageMultiplier();
    }

    private static Host drago() throws Exception {
        Host h = new Host();
        h.run("lust affinity Dev 90");
        assertEquals("Dev wears reauthlust:black_dragon\n", h.run("lust shape reauthlust:black_dragon"));
        assertTrue(Drago.e(h.dev));
        return h;
    }

    @Test
    void ilDragoCheCadeFaIlCratere() throws Exception {
        Host h = drago();
        LivingEntity zombie = spawn(h, "minecraft:zombie");
        // Stone goes under the player; a 10-block fall returns 0.2, hurts and lifts the zombie and
        // clears the block.
        BlockPos sotto = h.dev.blockPosition().below();
        h.level.setBlock(sotto, Blocks.STONE.defaultBlockState(), 3);
        assertEquals(0.2F, cade(h, 10), 1e-6);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        assertTrue(zombie.getDeltaMovement().y > 0);
        assertTrue(h.level.getBlockState(sotto).isAir());
    }

    @Test
    void sottoIQuattroBlocchiOSenzaGriefingNienteCratere() throws Exception {
        Host h = drago();
        LivingEntity zombie = spawn(h, "minecraft:zombie");
        BlockPos sotto = h.dev.blockPosition().below();
        h.level.setBlock(sotto, Blocks.STONE.defaultBlockState(), 3);
        // A 4-block fall keeps the multiplier at 1 and leaves the zombie unhurt.
        assertEquals(1F, cade(h, 4), 1e-6);
        assertEquals(zombie.getMaxHealth(), zombie.getHealth());
        // With mobGriefing off, a 12-block fall still cuts damage and hits the zombie, but the
        // stone stays.
        h.level.getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(false);
        assertEquals(0.2F, cade(h, 12), 1e-6);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());   // il colpo sì, i blocchi no
        assertFalse(h.level.getBlockState(sotto).isAir());
        h.run("lust shape clear");
        // Once the shape is cleared, the multiplier stays 1 even for 12 blocks.
        assertEquals(1F, cade(h, 12), 1e-6);
    }

    @Test
    void ilFuocoViolaSiRiaccendeFinoAllaFine() throws Exception {
        Host h = drago();
        LivingEntity zombie = spawn(h, "minecraft:husk");      // il sole non lo brucia
        // The husk sits 20 blocks ahead and 5.5 up so the 30-tick breath reaches it.
        zombie.moveTo(h.dev.getX(), h.dev.getY() + 5.5, h.dev.getZ() + 20, 0, 0);   // davanti alla bocca
        h.run("press beast_maw 30");
        assertTrue(zombie.isOnFire());
        zombie.clearFire();
        h.run("tick");
        assertTrue(zombie.isOnFire());      // spento, torna a bruciare
        // Fire cleared by hand keeps coming back until DRAGON_FIRE_SECONDS * 20 ticks have passed;
        // after that, clearing holds.
        h.run("tick " + LustTuning.DRAGON_FIRE_SECONDS.get() * 20);
        zombie.clearFire();
        h.run("tick");
        assertFalse(zombie.isOnFire());
    }

    @Test
    void laBarraPortaINomiDelDrago() throws Exception {
        Host h = drago();
        h.run("tick");
        // The bar synced for h.dev carries dragon_breath while in shape and beast_maw again after
        // the shape is cleared.
        assertTrue(AuthNetwork.slots(h.dev.getUUID()).contains("ability.reauthlust.dragon_breath"));
        h.run("lust shape clear");
        h.run("tick");
        assertTrue(AuthNetwork.slots(h.dev.getUUID()).contains("ability.reauthlust.beast_maw"));
    }

    @Test
    void ilGateAssorbenteTogliePartDellaCura() throws Exception {
        Host h = new Host();
        float penalita = LustTuning.GATE_HEAL_PENALTY.get().floatValue();
        // Each case pairs an absorb amount with the share of a 4-point heal kept: 1 keeps it all,
        // 2 loses half the penalty, 3 and 5 lose all of it. With a penalty of 0.5, absorb 2 heals
        // 10 to 13.
        float[][] casi = {{1F, 1F}, {2F, 1F - penalita / 2}, {3F, 1F - penalita}, {5F, 1F - penalita}};
        for (float[] caso : casi) {
            MagicBody.of(h.dev).soul.transmutedAbsorb(caso[0]);
            h.dev.setHealth(10);
            h.dev.heal(4);
            assertEquals(10 + 4 * caso[1], h.dev.getHealth(), 1e-4, "assorbimento " + caso[0]);
        }
    }
}
