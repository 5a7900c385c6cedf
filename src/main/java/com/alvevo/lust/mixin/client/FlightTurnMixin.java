package com.alvevo.lust.mixin.client;

import com.alvevo.lust.client.FlightControl;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * In volo libero il mouse non gira la visuale: lo prende FlightControl per
 * beccheggio, rollio e imbardata.
 */
@Mixin(Entity.class)
public abstract class FlightTurnMixin {

    @Inject(method = "turn", at = @At("HEAD"), cancellable = true)
    private void lust$giraInVolo(double dx, double dy, CallbackInfo callback) {
        // Cancelled only when FlightControl consumed the movement; otherwise the game turns as usual.
        if (FlightControl.gira((Entity) (Object) this, dx, dy)) {
            callback.cancel();
        }
    }
}
