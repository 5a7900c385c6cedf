package com.alvevo.lust.mixin;

import com.alvevo.lust.Sonar;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Ogni evento di gioco che passa per il livello server viene girato a
 * {@link Sonar}, senza annullarlo.
 */
@Mixin(ServerLevel.class)
public abstract class SonarMixin {

    @Inject(method = "gameEvent", at = @At("HEAD"))
    private void lust$heard(Holder<GameEvent> event, Vec3 where,
            GameEvent.Context context, CallbackInfo callback) {
        // Runs at HEAD and never cancels, so Sonar sees every event before the method body runs;
        // sourceEntity can be null for events without a source.
        Sonar.heard((ServerLevel) (Object) this,
                event.value(), where, context.sourceEntity());
    }
}
