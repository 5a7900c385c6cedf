package com.alvevo.lust.mixin.client;

import com.alvevo.lust.client.ClientShapeParts;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Allarga il raggio di puntamento di un giocatore fino a quanto sporgono i pezzi
 * della sua forma, come riportato da ClientShapeParts.
 */
@Mixin(Entity.class)
public abstract class PickRadiusMixin {

    /**
     * Runs at RETURN, after the normal radius is computed. It can only widen that radius, never
     * shrink it.
     */
    @Inject(method = "getPickRadius", at = @At("RETURN"), cancellable = true)
    private void lust$pezziColpibili(CallbackInfoReturnable<Float> cir) {
        // Only players change. Every other entity keeps its usual radius.
        if ((Entity) (Object) this instanceof Player giocatore) {
            float sporge = ClientShapeParts.sporge(giocatore.getUUID());
            if (sporge > cir.getReturnValueF()) cir.setReturnValue(sporge);
        }
    }
}
