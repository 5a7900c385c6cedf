/*
 * Converts a GameProfile to and from an NBT compound by wrapping it in a ResolvableProfile and
 * running that type's codec through NbtOps, with no shared state between the two directions.
 */
package com.alvevo.lust;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.component.ResolvableProfile;

/** Scrive e legge un profilo in NBT passando per il codec di ResolvableProfile. */
public final class Profili {

    private Profili() {
    }

    public static CompoundTag scrivi(final GameProfile profilo) {
        final Tag tag = ResolvableProfile.CODEC.encodeStart(NbtOps.INSTANCE, new ResolvableProfile(profilo))
                .result().orElse(null);
        // A failed encoding, or one that is not a compound, gives an empty compound, which leggi
        // reads back as null.
        return tag instanceof CompoundTag c ? c : new CompoundTag();
    }

    public static GameProfile leggi(final CompoundTag dati) {
        if (dati == null || dati.isEmpty()) {
            return null;
        }
        // Data the codec cannot parse also yields null instead of an exception.
        return ResolvableProfile.CODEC.parse(NbtOps.INSTANCE, dati).result()
                .map(ResolvableProfile::gameProfile).orElse(null);
    }
}
