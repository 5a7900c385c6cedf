package com.alvevo.lust.mixin;

import com.alvevo.lust.MobShape;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Decide se un mob brucia al sole in base alla sua forma.
 *
 * <p>Sul server, se il mob è una forma che non brucia al sole, il controllo
 * risponde sempre di no; per tutti gli altri mob il comportamento originale
 * del gioco resta intatto.
 */
@Mixin(Mob.class)
public abstract class MobSunMixin {

    @Inject(method = "isSunBurnTick", at = @At("HEAD"), cancellable = true)
    private void lust$soloSeLaFormaBrucia(CallbackInfoReturnable<Boolean> cir) {
        Mob self = (Mob) (Object) this;
        // The client is left alone and only the server forces false; mobs without a shape, or
        // shapes that burn, fall through to the game's check.
        if (!self.level().isClientSide
                && MobShape.is(self)
                && !MobShape.burnsInSun(self)) {
            cir.setReturnValue(false);
        }
    }
}
