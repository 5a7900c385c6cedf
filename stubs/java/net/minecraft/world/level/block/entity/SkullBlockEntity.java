// Stand-in for Minecraft's net.minecraft.world.level.block.entity.SkullBlockEntity: profile lookup by name.
// Offline here: no profile is ever found.
package net.minecraft.world.level.block.entity;

import com.mojang.authlib.GameProfile;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public class SkullBlockEntity {
    private SkullBlockEntity() {}
    public static CompletableFuture<Optional<GameProfile>> fetchGameProfile(String name) {
        return CompletableFuture.completedFuture(Optional.empty());
    }
}
