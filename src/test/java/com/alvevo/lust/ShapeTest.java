package com.alvevo.lust;

import static org.junit.jupiter.api.Assertions.*;

import com.alvevo.lust.client.ClientShapes;
import com.alvevo.lust.example.Host;
import com.mojang.authlib.GameProfile;
import java.util.UUID;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import org.junit.jupiter.api.Test;

/** Le regole del corpo preso da un giocatore: misure, caduta, effetti, immunità, nome, e chi lo vede. */
class ShapeTest {

    @Test
    void ilPipistrelloHaLeSueMisureEVola() throws Exception {
        Host host = new Host();
        assertTrue(host.run("lust shape minecraft:bat").contains("Dev wears minecraft:bat"));
        assertEquals(0.5F, host.dev.getBbWidth(), 1e-4F);
        assertEquals(0.9F, host.dev.getBbHeight(), 1e-4F);
        assertEquals(6F, host.dev.getMaxHealth());

        host.dev.fallDistance = 7F;
        host.run("tick");
        assertTrue(host.dev.getAbilities().mayfly);
        assertEquals(0F, host.dev.fallDistance);
        // il client di Dev la vede con le stesse misure
        assertEquals(EntityType.BAT, ClientShapes.of(host.dev.getUUID()).type());
        assertEquals(0.9F, host.local.getBbHeight(), 1e-4F);

        assertTrue(host.run("lust shape clear").contains("Dev is herself again"));
        host.run("tick");
        assertNull(ClientShapes.of(host.dev.getUUID()));
        assertEquals(1.8F, host.dev.getBbHeight(), 1e-4F);
        assertEquals(20F, host.dev.getMaxHealth());
        assertFalse(host.dev.getAbilities().mayfly);
    }

    @Test
    void gliAttributiDelCorpoPreso() throws Exception {
        Host host = new Host();
        var velocita = host.dev.getAttribute(Attributes.MOVEMENT_SPEED);
        double passo = velocita.getValue();

        // il golem: tanta salute, un danno in prestito che non passa il tetto, il suo passo
        host.run("lust shape minecraft:iron_golem");
        assertEquals(100F, host.dev.getMaxHealth());
        assertEquals(100F, host.dev.getHealth());
        assertEquals(7.0, host.dev.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        assertEquals(passo, velocita.getValue(), 1e-6);

        // il pipistrello corre, ma non oltre il limite; salute e danno tornano giù
        host.run("lust shape minecraft:bat");
        assertEquals(passo * 1.35, velocita.getValue(), 1e-6);
        assertEquals(6F, host.dev.getHealth());
        assertEquals(1.0, host.dev.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);

        // la scala voluta ha un tetto, e un corpo grande non supera otto blocchi
        assertEquals(1F, ShapeScale.clampMultiplier(Float.NaN));
        assertEquals(3F, ShapeScale.clampMultiplier(9F));
        assertEquals(0.25F, ShapeScale.clampMultiplier(0F));
        assertEquals(2F, ShapeScale.finalFactor(0.6F, 1.8F, 4F, 4F, 3F));
        assertTrue(Shape.become(host.dev, EntityType.GHAST, ShapeScale.finalFactor(0.6F, 1.8F, 4F, 4F, 3F)));
        assertEquals(8F, host.dev.getBbWidth(), 1e-4F);
        assertEquals(2F, Shape.scaleOf(host.dev));
    }

    @Test
    void caduteEffettiEImmunita() throws Exception {
        Host host = new Host();
        // il pollo cade piano
        host.run("lust shape minecraft:chicken");
        host.dev.setOnGround(false);
        host.dev.setDeltaMovement(new Vec3(0, -0.5, 0));
        host.gameBus.post(new PlayerTickEvent.Post(host.dev));
        assertEquals(-0.3, host.dev.getDeltaMovement().y, 1e-6);

        // il ragno vede al buio e non si avvelena
        host.run("lust shape minecraft:spider");
        host.run("tick");
        assertTrue(host.dev.hasEffect(MobEffects.NIGHT_VISION));
        host.dev.addEffect(new MobEffectInstance(MobEffects.POISON, 100));
        assertFalse(host.dev.hasEffect(MobEffects.POISON));
        host.dev.addEffect(new MobEffectInstance(MobEffects.WITHER, 100));
        assertTrue(host.dev.hasEffect(MobEffects.WITHER));

        // lo scheletro wither non appassisce, ma il veleno lo prende
        host.run("lust shape minecraft:wither_skeleton");
        host.dev.removeAllEffects();
        host.dev.addEffect(new MobEffectInstance(MobEffects.WITHER, 100));
        assertFalse(host.dev.hasEffect(MobEffects.WITHER));
        host.dev.addEffect(new MobEffectInstance(MobEffects.POISON, 100));
        assertTrue(host.dev.hasEffect(MobEffects.POISON));

        // il blaze ignora il fuoco, non il resto
        host.run("lust shape minecraft:blaze");
        float salute = host.dev.getHealth();
        assertFalse(host.dev.hurt(host.dev.damageSources().onFire(), 2F));
        assertEquals(salute, host.dev.getHealth());
        assertTrue(host.dev.hurt(host.dev.damageSources().generic(), 2F));

        // il merluzzo fuori dall'acqua perde aria; tornando sé stessa la caduta conta di nuovo
        host.run("lust shape minecraft:cod");
        host.run("tick");
        assertEquals(host.dev.getMaxAirSupply() - 1, host.dev.getAirSupply());
        host.run("lust shape clear");
        host.dev.fallDistance = 4F;
        host.gameBus.post(new PlayerTickEvent.Post(host.dev));
        assertEquals(4F, host.dev.fallDistance);
    }

    @Test
    void ilNomeDelSosiaEChiGuarda() throws Exception {
        Host host = new Host();
        host.dev.getPersistentData().put("LustSosia", Profili.scrivi(new GameProfile(UUID.randomUUID(), "Zia")));

        // il nome del sosia vale solo in forma umana
        host.run("lust shape minecraft:zombie");
        assertEquals("Dev", host.dev.getDisplayName().getString());
        host.run("lust shape minecraft:player");
        assertEquals("Zia", host.dev.getDisplayName().getString());
        assertEquals("Zia", host.dev.getTabListDisplayName().getString());
        host.run("lust shape clear");
        assertEquals("Dev", host.dev.getDisplayName().getString());

        // Ada prende una forma: il client di Dev la riceve, e la riceve di nuovo quando comincia a guardarla
        Shape.become(host.ada, EntityType.SPIDER);
        host.run("tick");
        assertEquals(EntityType.SPIDER, ClientShapes.of(host.ada.getUUID()).type());
        ClientShapes.forget();
        host.gameBus.post(new PlayerEvent.StartTracking(host.dev, host.ada));
        host.run("tick");
        ClientShapes.Shape vista = ClientShapes.of(host.ada.getUUID());
        assertEquals(EntityType.SPIDER, vista.type());
        assertEquals(1.4F, vista.width(), 1e-4F);
    }
}
