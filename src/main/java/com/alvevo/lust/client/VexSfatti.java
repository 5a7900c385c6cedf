/*
 * Replaces vexes named by entity id with frozen look-alikes that dissolve over DURATA game ticks.
 * sfalda creates a fresh VEX entity for each id that resolves to a Vex on the client, copies its
 * position, rotations and tick count, and records the current game time. onRender, at
 * AFTER_ENTITIES, turns elapsed time into progress, removes finished copies and draws the rest
 * through MobVoxel in a fixed purple tint. The copies are held only in SFATTI and are not added to
 * the level here.
 */
package com.alvevo.lust.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Vex che si sfaldano: al loro posto resta una copia ferma, disegnata con {@link MobVoxel} mentre si
 * dissolve dall'alto nell'arco di {@code DURATA} tick.
 */
@EventBusSubscriber(modid = "reauthlust", value = Dist.CLIENT)
public final class VexSfatti {

    /**
     * Lifetime in game ticks.
     */
    private static final float DURATA = 20.0F;

    private record Sfatto(LivingEntity copia, long da) {
    }

    /** Le copie in dissolvenza, con il tick di gioco in cui sono nate. */
    private static final List<Sfatto> SFATTI = new ArrayList<>();

    private VexSfatti() {
    }

    /** Crea una copia ferma di ciascun vex con gli id dati che il client conosce. */
    public static void sfalda(List<Integer> ids) {
        var mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        for (int id : ids) {
            Entity e = mc.level.getEntity(id);
            if (e instanceof Vex vex) {
                Entity nuova = EntityType.VEX.create(mc.level);
                if (nuova instanceof LivingEntity copia) {
                    copia.setPos(vex.getX(), vex.getY(), vex.getZ());
                    // Fermo sul posto: si sfalda su se stesso, senza ballare di lato
                    copia.xo = vex.getX();
                    copia.yo = vex.getY();
                    copia.zo = vex.getZ();
                    // Old and current rotations are set equal for the same reason as the
                    // positions, so the copy does not turn between frames.
                    copia.setYRot(vex.getYRot());
                    copia.yRotO = vex.getYRot();
                    copia.yBodyRot = vex.yBodyRot;
                    copia.yBodyRotO = vex.yBodyRot;
                    copia.yHeadRot = vex.yHeadRot;
                    copia.yHeadRotO = vex.yHeadRot;
                    // Copying tickCount lets anything driven by the entity's age continue from the
                    // original's phase.
                    copia.tickCount = vex.tickCount;
                    SFATTI.add(new Sfatto(copia, mc.level.getGameTime()));
                }
            }
        }
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || SFATTI.isEmpty()) {
            return;
        }
        var mc = Minecraft.getInstance();
        if (mc.level == null) {
            // Without a level the stored copies belong to a world that is gone, so they are
            // discarded.
            SFATTI.clear();
            return;
        }
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 cam = event.getCamera().getPosition();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        PoseStack pose = event.getPoseStack();

        long adesso = mc.level.getGameTime();
        Iterator<Sfatto> it = SFATTI.iterator();
        while (it.hasNext()) {
            Sfatto s = it.next();
            // Worked example: created at game time 100, now 110 with partial tick 0.5, q = 10.5 /
            // 20 = 0.525; a copy is removed once elapsed time reaches 20 ticks.
            float q = (adesso - s.da() + pt) / DURATA;
            if (q >= 1.0F) {
                it.remove();
                continue;
            }

            LivingEntity c = s.copia();
            pose.pushPose();
            // Translation is camera-relative, matching the camera-space pose of this render stage.
            pose.translate(c.getX() - cam.x, c.getY() - cam.y, c.getZ() - cam.z);

            // La luce a metà altezza della copia.
            int luce = LevelRenderer.getLightColor(mc.level,
                    BlockPos.containing(c.getX(), c.getY() + 0.5, c.getZ()));

            // q is passed on as the dissolve progress, with DALL_ALTO as the direction.
            MobVoxel.render(c, c, pose, buffers, luce, pt, 1.0F, 1.0F, q,
                    false, 0x8e24c8, MobVoxel.Verso.DALL_ALTO);
            pose.popPose();
        }
        // Flushes everything buffered during this pass in one batch.
        buffers.endBatch();
    }
}
