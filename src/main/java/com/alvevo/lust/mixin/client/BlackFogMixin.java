package com.alvevo.lust.mixin.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.alvevo.lust.client.SonarView;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Dopo che il gioco ha scelto il colore di sfondo, lo si sovrascrive col nero
 * quando la vista è cieca.
 */
@Mixin(FogRenderer.class)
public abstract class BlackFogMixin {

    @Inject(method = "setupColor", at = @At("TAIL"))
    private static void lust$black(Camera camera, float partialTick,
            ClientLevel level, int renderDistance, float darkenAmount,
            CallbackInfo callback) {
        // Injected at TAIL so black overrides the colour setupColor just chose; when not blind the
        // game's colour stays. Alpha 1 keeps the background opaque.
        if (SonarView.blind()) {
            RenderSystem.clearColor(0f, 0f, 0f, 1f);
        }
    }
}
