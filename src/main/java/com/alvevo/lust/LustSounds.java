/*
 * Registers five sound events through a private deferred register, each built by suono so its
 * sound location matches its registry name. The holders resolve only after register attaches the
 * register to the mod event bus.
 */
package com.alvevo.lust;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Suoni di Capella.
 */
public final class LustSounds
{
    /**
     * Private, so entries can only be added through suono, which keeps registry name and sound
     * location in step.
     */
    private static final DeferredRegister<SoundEvent> REGISTRO =
        DeferredRegister.create(Registries.SOUND_EVENT, LustMod.MOD_ID);

    public static final DeferredHolder<SoundEvent, SoundEvent> CARNE_TRANSFORM =
        suono("carne.transform");

    public static final DeferredHolder<SoundEvent, SoundEvent> CARNE_MUTATION =
        suono("carne.mutation");

    public static final DeferredHolder<SoundEvent, SoundEvent> CARNE_COLPO =
        suono("carne.colpo");

    public static final DeferredHolder<SoundEvent, SoundEvent> TOPI_RINASCITA =
        suono("topi.rinascita");

    public static final DeferredHolder<SoundEvent, SoundEvent> CARNE_STRAPPO =
        suono("carne.strappo");

    // Suono a raggio variabile, con la chiave del mod.
    private static DeferredHolder<SoundEvent, SoundEvent> suono(String nome)
    {
        // Both names come from nome, so "carne.colpo" becomes the event at the mod id with path
        // carne.colpo; variable range means audible distance grows with playback volume.
        return REGISTRO.register(nome, () -> SoundEvent
            .createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(LustMod.MOD_ID, nome)));
    }

    private LustSounds() {}

    public static void register(IEventBus bus)
    {
        REGISTRO.register(bus);
    }
}
