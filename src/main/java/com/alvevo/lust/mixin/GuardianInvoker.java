package com.alvevo.lust.mixin;

import net.minecraft.world.entity.monster.Guardian;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Dà accesso al bersaglio del raggio del guardiano e alla carica del raggio
 * lato client.
 */
@Mixin(Guardian.class)
public interface GuardianInvoker {
    /**
     * Takes an entity id, not an entity, so the beam target is picked by id.
     */
    @Invoker("setActiveAttackTarget")
    void lust$bersaglio(int id);

    /**
     * Setter only: it writes the client-side charge counter and cannot read it back.
     */
    @Accessor("clientSideAttackTime")
    void lust$carica(int tick);
}
