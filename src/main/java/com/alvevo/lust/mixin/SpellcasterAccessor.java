/*
 * Mixin accessor for the static synced-data key that SpellcasterIllager uses for its current
 * spell, stored as a Byte.
 */
package com.alvevo.lust.mixin;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.monster.SpellcasterIllager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Espone il dato sincronizzato {@code DATA_SPELL_CASTING_ID} degli illager
 * incantatori.
 */
@Mixin(SpellcasterIllager.class)
public interface SpellcasterAccessor {
    /**
     * Static accessor: Mixin replaces this body when the class loads.
     */
    @Accessor("DATA_SPELL_CASTING_ID")
    static EntityDataAccessor<Byte> lust$incantesimo() {
        // Reached only if the mixin was not applied, since Mixin substitutes a body that reads the
        // field.
        throw new AssertionError();
    }
}
