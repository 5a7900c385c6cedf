package com.alvevo.lust.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Espone il metodo {@code scale} del renderer delle entità viventi.
 */
@Mixin(LivingEntityRenderer.class)
public interface RendererScaleInvoker {

    /**
     * The call is virtual, so subclass overrides of scale still run.
     */
    @Invoker("scale")
    void lust$scala(LivingEntity entity, PoseStack pose, float tick);
}
