/*
 * Runs each /lust subcommand through Host.run and checks both the exact reply and the state it
 * leaves. The state covers shapes, life reserve, detached limbs, regeneration, scratch particles,
 * madness and affinity. Server changes reach client mirrors such as ClientShapes, the client
 * damage state and the particle engine only after a tick, so several tests tick before reading the
 * client side.
 */
package com.alvevo.lust;

import static org.junit.jupiter.api.Assertions.*;

import com.alvevo.authcore.Compatibility;
import com.alvevo.authcore.voxel.LimbLoss;
import com.alvevo.authcore.voxel.Regeneration;
import com.alvevo.authcore.voxel.common.VoxelBodyPart;
import com.alvevo.authcore.voxel.common.VoxelDamageManager;
import com.alvevo.authcore.voxel.common.entity.DetachedBodyPartEntity;
import com.alvevo.lust.client.ClientShapes;
import com.alvevo.lust.client.GraffioParticle;
import com.alvevo.lust.example.Host;

import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.Test;

/** I comandi /lust, uno per uno, come Dev li scrive. */
class CommandsTest {

    @Test
    void shapeVesteEToglieLaForma() throws Exception {
        Host host = new Host();
        assertEquals("Dev wears minecraft:bat\n", host.run("lust shape minecraft:bat"));
        assertEquals(EntityType.BAT, Shape.typeOf(host.dev));
        // la forma arriva anche al client, al suo tick
        host.run("tick");
        assertEquals(EntityType.BAT, ClientShapes.of(host.dev.getUUID()).type());

        assertEquals("Dev is herself again\n", host.run("lust shape clear"));
        assertFalse(Shape.is(host.dev));
        host.run("tick");
        assertNull(ClientShapes.of(host.dev.getUUID()));
    }

    @Test
    void infoRiportaLoStato() throws Exception {
        Host host = new Host();
        // Default state: no Lust, a reserve of 0 out of 6 lives, affinity 0.
        assertEquals("Dev: Lust=false, lives 0.00 / 6.00, affinity 0, reviving=false\n", host.run("lust info"));
        host.run("lust affinity Ada 90");
        // 30 points read as 1.50 lives, so one life is 20 points, and affinity 90 raises the
        // maximum to 18 lives.
        LifeData.setPoints(host.ada, 30);
        LifeData.setReviving(host.ada, true);
        assertEquals("Ada: Lust=true, lives 1.50 / 18.00, affinity 90, reviving=true\n", host.run("lust info Ada"));
    }

    @Test
    void livesFissaLaRiserva() throws Exception {
        Host host = new Host();
        host.run("lust affinity Dev 90");
        // 2.5 lives are stored as 50 points, matching 20 points a life.
        assertEquals("reserve at 2.50 lives\n", host.run("lust lives Dev 2.5"));
        assertEquals(50f, LifeData.points(host.dev));
    }

    @Test
    void limbEHeadStaccanoLeParti() throws Exception {
        Host host = new Host();
        assertEquals("Dev loses left_arm\n", host.run("lust limb left_arm"));
        assertTrue(LimbLoss.isMissing(host.dev, VoxelBodyPart.LEFT_ARM));
        assertFalse(LimbLoss.isMissing(host.dev, VoxelBodyPart.RIGHT_ARM));
        // The single arm loss leaves exactly one detached part entity in the level.
        assertEquals(1, host.level.getEntities().stream().filter(e -> e instanceof DetachedBodyPartEntity).count());

        assertEquals("Ada loses right_leg\n", host.run("lust limb right_leg Ada"));
        assertTrue(LimbLoss.isMissing(host.ada, VoxelBodyPart.RIGHT_LEG));

        // rebirth: anche senza Lust la testa rinasce, senza tirare a sorte
        assertEquals("Dev loses head\n", host.run("lust head rebirth"));
        assertTrue(LimbLoss.isMissing(host.dev, VoxelBodyPart.HEAD));
        host.run("tick");
        assertTrue(Decapitazione.rinasce(host.dev.getUUID()));
    }

    @Test
    void regenEWholeRidannoIlCorpo() throws Exception {
        Host host = new Host();
        host.run("lust limb left_arm");
        // At speed 8 the lost arm has grown back within 20 ticks.
        assertEquals("regeneration at speed 8.0\n", host.run("lust regen 8"));
        assertTrue(Regeneration.isRunning(host.dev.getUUID()));
        host.run("tick 20");
        assertFalse(LimbLoss.isMissing(host.dev, VoxelBodyPart.LEFT_ARM));

        host.run("lust limb right_arm");
        // A very slow regen is left running so that whole can be seen to stop it and clear the
        // damage on server and client.
        host.run("lust regen 0.1");
        assertEquals("whole body\n", host.run("lust whole"));
        assertFalse(Regeneration.isRunning(host.dev.getUUID()));
        assertFalse(VoxelDamageManager.serverState(host.dev.getUUID()).hasDamage());
        // il client riceve il corpo intero
        assertFalse(VoxelDamageManager.clientState(host.dev.getUUID()).hasDamage());
    }

    @Test
    void scratchGraffiaSulClient() throws Exception {
        Host host = new Host();
        // Particles are counted from the starting total; a plain scratch adds one after a tick and
        // a double scratch adds two more.
        long prima = graffi(host);
        assertEquals("", host.run("lust scratch"));
        host.run("tick");
        assertEquals(prima + 1, graffi(host));

        host.run("lust scratch double");
        host.run("tick");
        assertEquals(prima + 3, graffi(host));
    }

    private static long graffi(Host host) {
        return host.mc.particleEngine.particles().stream().filter(p -> p instanceof GraffioParticle).count();
    }

    @Test
    void madnessAvviaUnEpisodio() throws Exception {
        Host host = new Host();
        // The arm episode returns empty text and is running at once; after 26 ticks the right arm
        // is gone.
        assertEquals("", host.run("lust madness arm"));
        assertTrue(Follia.inCorso(host.dev));
        host.run("tick 26");
        // lo strappo del braccio destro
        assertTrue(LimbLoss.isMissing(host.dev, VoxelBodyPart.RIGHT_ARM));
    }

    @Test
    void affinityFissaLAffinita() throws Exception {
        Host host = new Host();
        // Affinity 85 makes h.ada a carrier and 10 does not; the first reply may hold text before
        // the affinity line, hence endsWith.
        assertTrue(host.run("lust affinity Ada 85").endsWith("Lust affinity: 85\n"));
        assertEquals(85, Compatibility.get(host.ada, LustAuthority.LUST));
        assertTrue(LustAuthority.carries(host.ada));

        assertEquals("Lust affinity: 10\n", host.run("lust affinity Ada 10"));
        assertFalse(LustAuthority.carries(host.ada));
    }
}
