package com.alvevo.lust.mixin.client;

import com.alvevo.lust.client.ClientMutation;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Se il giocatore ha una skin ridisegnata, sostituisce solo la texture:
 * URL, mantello, elitre, modello e flag di sicurezza restano quelli veri.
 * Senza skin ridisegnata resta la skin originale.
 */
@Mixin(AbstractClientPlayer.class)
public abstract class SkinMutationMixin {

    @Inject(method = "getSkin", at = @At("RETURN"), cancellable = true)
    private void lust$skinRidisegnata(CallbackInfoReturnable<PlayerSkin> cir) {
        ResourceLocation skin = ClientMutation
                .skinDi(((AbstractClientPlayer) (Object) this).getUUID());
        // At RETURN the game's skin is already built.
        PlayerSkin vera = cir.getReturnValue();
        // If either value is null, the game's skin is left unchanged.
        if (skin == null || vera == null) return;
        // A new PlayerSkin is built on every call; only the texture differs from the real skin.
        cir.setReturnValue(new PlayerSkin(skin, vera.textureUrl(),
                vera.capeTexture(), vera.elytraTexture(), vera.model(),
                vera.secure()));
    }
}
