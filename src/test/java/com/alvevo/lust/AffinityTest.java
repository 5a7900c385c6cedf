/*
 * Checks how Lust affinity, read through Compatibility.get, moves when creatures die in traps,
 * when a baby is bred, a zombie villager is cured or regeneration is given. A trap is a TNT
 * placement event posted on the game bus beside the victim, and a death is lava damage large
 * enough to kill, so the kill is never a direct hit. Creatures are moved to x = 1000 times a
 * static counter that is bumped before use. The first test lands at 1000 and the second at 2000,
 * so TNT from one test never sits beside the next test's victim.
 */
package com.alvevo.lust;

import static org.junit.jupiter.api.Assertions.*;

import com.alvevo.authcore.Compatibility;
import com.alvevo.lust.example.Host;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.event.entity.living.BabyEntitySpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingConversionEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.junit.jupiter.api.Test;

/** Il peccato di Lust: trappole, tocchi, morti indirette, allevare, curare, pietà. */
class AffinityTest {

    /** Un posto tutto suo per ogni prova: le trappole restano dove sono state messe. */
    private static int posto = 0;

    /**
     * Spawns through the command, takes the last entity in the level list as the new one and moves
     * it to x, at the player's height and z 0.
     */
    private static LivingEntity spawn(Host h, String type, int x) {
        h.run("spawn " + type);
        var all = h.level.getEntities();
        LivingEntity chi = (LivingEntity) all.get(all.size() - 1);
        chi.moveTo(x, h.dev.getY(), 0, 0, 0);
        return chi;
    }

    /** Dev piazza una TNT accanto a chi. */
    private static void trappola(Host h, Entity chi) {
        // The TNT goes one block east of the victim's block, with stone as the replaced state and
        // h.dev as the one placing it.
        BlockPos at = chi.blockPosition().east();
        h.gameBus.post(new BlockEvent.EntityPlaceEvent(h.level, at, Blocks.TNT.defaultBlockState(),
                Blocks.STONE.defaultBlockState(), h.dev));
    }

    private static void nellaLava(LivingEntity chi) {
        // 1000 lava damage kills these mobs; the assert makes a surviving victim fail here instead
        // of at a later affinity check.
        chi.hurt(chi.damageSources().lava(), 1000);
        assertTrue(chi.isDeadOrDying());
    }

    private static int lust(Player p) {
        return Compatibility.get(p, LustAuthority.LUST);
    }

    @Test
    void unaPersonaMortaNellaTrappolaAvvicinaALust() throws Exception {
        Host h = new Host();
        int x = 1000 * ++posto;
        h.run("lust affinity Dev 90");
        // With a reserve of 1 life, the villager's trap death brings it to 2 lives and raises
        // affinity from 90 to 96.
        h.run("lust lives Dev 1");
        LivingEntity villico = spawn(h, "minecraft:villager", x);
        trappola(h, villico);
        nellaLava(villico);
        String info = h.run("lust info");
        assertTrue(info.contains("lives 2.00 / ") && info.contains("affinity 96,"), info);
    }

    @Test
    void contaSoloLaMorteIndirettaDiPersoneOCreatureCarine() throws Exception {
        Host h = new Host();
        int x = 1000 * ++posto;
        h.run("lust affinity Dev 10");
        LivingEntity zombie = spawn(h, "minecraft:zombie", x);
        trappola(h, zombie);
        nellaLava(zombie);
        assertEquals(10, lust(h.dev));                 // né persona né carino
        LivingEntity villico = spawn(h, "minecraft:villager", x);
        villico.hurt(villico.damageSources().playerAttack(h.dev), 1000);
        assertEquals(10, lust(h.dev));                 // un colpo diretto non è peccato
        nellaLava(spawn(h, "minecraft:cat", x));
        // The cat, spawned at the same x, still lies beside the zombie's TNT and adds 4 (10 to
        // 14); the player's tamed wolf adds 12 (14 to 26).
        assertEquals(14, lust(h.dev));                 // carino, la trappola è ancora lì
        Wolf cane = (Wolf) spawn(h, "minecraft:wolf", x);
        cane.tame(h.dev);
        nellaLava(cane);
        assertEquals(26, lust(h.dev));                 // il proprio cane pesa di più
    }

    @Test
    void unToccoRecenteAssolveESenzaTrappolaPagaIlTestimone() throws Exception {
        Host h = new Host();
        int x = 1000 * ++posto;
        h.run("lust affinity Dev 90");
        LivingEntity villico = spawn(h, "minecraft:villager", x);
        trappola(h, villico);
        // A 1-damage hit five ticks before the trap death counts as a recent touch, so affinity
        // stays at 90.
        villico.hurt(villico.damageSources().playerAttack(h.dev), 1);
        h.run("tick 5");
        // Clears the hit's invulnerability frames so the lava damage is not swallowed.
        villico.invulnerableTime = 0;
        nellaLava(villico);
        assertEquals(90, lust(h.dev));
        // lontano dalla trappola, vicino ad Ada: la colpa è sua
        LivingEntity altro = spawn(h, "minecraft:villager", x);
        // The second villager dies three blocks from h.ada on x and z and away from the trap, so
        // h.dev stays at 90 while h.ada ends at 6.
        altro.moveTo(h.ada.getX() + 3, h.ada.getY(), h.ada.getZ() + 3, 0, 0);
        nellaLava(altro);
        assertEquals(90, lust(h.dev));
        assertEquals(6, lust(h.ada));
    }

    @Test
    void allevareAvvicinaCurareEGuarireAllontanano() throws Exception {
        Host h = new Host();
        h.run("lust affinity Dev 50");
        // Only the player is set in the breeding event, and that alone adds 2 (50 to 52).
        h.gameBus.post(new BabyEntitySpawnEvent(null, null, null, h.dev));
        assertEquals(52, lust(h.dev));
        ZombieVillager zombie = (ZombieVillager) spawn(h, "minecraft:zombie_villager", 0);
        // startConverting records h.dev as the curer, and the post-conversion event then lowers
        // affinity by 5 (52 to 47).
        zombie.startConverting(h.dev.getUUID(), 100);
        h.gameBus.post(new LivingConversionEvent.Post(zombie, EntityType.VILLAGER.create(h.level)));
        assertEquals(47, lust(h.dev));
        // Regeneration given to h.ada costs 1. A second gift in the same second costs nothing, and
        // so does one to oneself. After 20 ticks another gift to h.ada costs 1 again (46 to 45).
        h.ada.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100), h.dev);
        assertEquals(46, lust(h.dev));
        h.ada.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200), h.dev);
        assertEquals(46, lust(h.dev));                 // una pietà al secondo
        h.run("tick 20");
        h.dev.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100), h.dev);
        assertEquals(46, lust(h.dev));                 // e non a sé stessa
        h.ada.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 300), h.dev);
        assertEquals(45, lust(h.dev));
    }
}
