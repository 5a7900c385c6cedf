// Stand-in for Minecraft's net.minecraft.world.item.component.ResolvableProfile: a game profile (name, id,
// properties) and a codec that writes it to and reads it from a CompoundTag.
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

public record ResolvableProfile(Optional<String> name, Optional<UUID> id, GameProfile gameProfile) {
    public static final Codec CODEC = new Codec();

    public ResolvableProfile(GameProfile profile) {
        this(Optional.ofNullable(profile.getName()), Optional.ofNullable(profile.getId()), profile);
    }

    /** The result of encoding or decoding: a value, or none on failure. */
    public record Result<T>(Optional<T> result) {
    }

    /**
     * The codec is a small class whose results wrap an Optional, unlike Minecraft, whose CODEC is
     * a DataFixerUpper Codec returning a DataResult.
     */
    public static final class Codec {
        private Codec() {}
        public Result<Tag> encodeStart(NbtOps ops, ResolvableProfile p) {
            CompoundTag t = new CompoundTag();
            p.name().ifPresent(n -> t.putString("name", n));
            p.id().ifPresent(i -> t.putUUID("id", i));
            CompoundTag props = new CompoundTag();
            p.gameProfile().getProperties().forEach(props::putString);
            if (!props.isEmpty()) t.put("properties", props);
            return new Result<>(Optional.of(t));
        }
        public Result<ResolvableProfile> parse(NbtOps ops, Tag tag) {
            if (!(tag instanceof CompoundTag t) || !t.contains("name") && !t.hasUUID("id")) return new Result<>(Optional.empty());
            String name = t.contains("name") ? t.getString("name") : "";
            UUID id = t.hasUUID("id") ? t.getUUID("id") : new UUID(0L, 0L);
            GameProfile profile = new GameProfile(id, name);
            CompoundTag props = t.getCompound("properties");
            for (String k : props.getAllKeys()) profile.getProperties().put(k, props.getString(k));
            return new Result<>(Optional.of(new ResolvableProfile(Optional.ofNullable(t.contains("name") ? name : null),
                    Optional.ofNullable(t.hasUUID("id") ? id : null), profile)));
        }
    }
}
