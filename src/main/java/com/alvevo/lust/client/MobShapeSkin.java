package com.alvevo.lust.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.alvevo.authcore.client.AnimationPass;
import com.alvevo.lust.LustMod;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

/** Disegna i mob che indossano una forma con un sostituto del tipo indossato. */
@EventBusSubscriber(modid = "reauthlust", value = Dist.CLIENT)
public final class MobShapeSkin {

    private MobShapeSkin() {
    }

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        if (AnimationPass.firstPerson()) {
            return;
        }
        LivingEntity entity = event.getEntity();
        if (entity instanceof Player) {
            return;
        }
        if (ClientCarne.of(entity.getUUID(), entity.level().getGameTime()) != null) {
            return;
        }
        ClientMobShapes.Worn worn = ClientMobShapes.of(entity.getUUID());
        if (worn == null || ShapeSkin.BROKEN.contains(worn.type())) {
            return;
        }
        LivingEntity standIn = ShapeSkin.standIn(entity, new ClientShapes.Shape(worn.type(), 0, 0, 0, 1));
        if (standIn == null) {
            return;
        }
        event.setCanceled(true);
        // Il sostituto prende posa e aspetto dal portatore.
        ShapeSkin.dress(standIn, entity);
        float s = worn.scale();
        EntityType<?> type = worn.type();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        pose.scale(s, s, s);
        try {
            Minecraft.getInstance().getEntityRenderDispatcher().render(standIn, 0.0, 0.0, 0.0, standIn.getYRot(),
                    event.getPartialTick(), pose, event.getMultiBufferSource(), event.getPackedLight());
        } catch (Throwable broken) {
            // From the next frame on, the check above returns early for this type, so the wearer
            // is drawn as itself.
            ShapeSkin.BROKEN.add(type);
            LustMod.LOGGER.warn("Non si puo' indossare {} su un mob - il suo renderer ha rifiutato il sostituto, "
                    + "quindi il portatore tornera' a essere disegnato come se stesso", type, broken);
        }
        // Outside the try, so the pose stack stays balanced even when the render throws.
        pose.popPose();
    }
}
