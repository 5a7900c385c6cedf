package com.alvevo.lust.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.monster.Shulker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Scrive i campi lato client che governano lo scivolo dello shulker dopo un
 * teletrasporto.
 */
@Mixin(Shulker.class)
public interface ShulkerAccessor {
    /**
     * Setters only: these accessors write the fields and cannot read them back.
     */
    @Accessor("clientSideTeleportInterpolation")
    void lust$scivolo(int interpolation);

    @Accessor("clientOldAttachPosition")
    void lust$attaccoPrima(BlockPos pos);
}
