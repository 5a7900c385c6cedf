package com.alvevo.lust.mixin.client;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Espone {@code setPosition} della camera, che non è pubblico.
 */
@Mixin(Camera.class)
public interface CameraInvoker {
    /**
     * Invoker for a non-public method; the name must match Camera's exactly.
     */
    @Invoker("setPosition")
    void lust$setPosition(Vec3 pos);
}
