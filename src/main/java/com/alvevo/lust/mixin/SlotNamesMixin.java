/*
 * Redirects ability name lookups during AuthNetwork.syncSlots so each name comes from Drago.nome
 * for the player being synced.
 */
package com.alvevo.lust.mixin;

import com.alvevo.authcore.AuthNetwork;
import com.alvevo.authcore.api.Ability;
import com.alvevo.lust.Drago;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AuthNetwork.class, remap = false)
public abstract class SlotNamesMixin {

    /**
     * Static, so it keeps the last synced player after syncSlots returns.
     */
    @Unique
    private static Player lust$chi;

    /**
     * Runs at the head of syncSlots, so the player is stored before any redirected nameKey call
     * reads it.
     */
    @Inject(method = "syncSlots", at = @At("HEAD"))
    private static void lust$chi(Player p, CallbackInfo ci) {
        lust$chi = p;
    }

    @Redirect(method = "syncSlots",
              at = @At(value = "INVOKE", target = "Lcom/alvevo/authcore/api/Ability;nameKey()Ljava/lang/String;"))
    private static String lust$nome(Ability a) {
        return Drago.nome(lust$chi, a);
    }
}
