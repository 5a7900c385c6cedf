// Stand-in for Minecraft's net.minecraft.world.level.block.entity.SkullBlockEntity: profile lookup by name.
// Offline here: only the profiles of players the running server knows (its online players) are found.
package net.minecraft.world.level.block.entity;

import com.mojang.authlib.GameProfile;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class SkullBlockEntity {
    private SkullBlockEntity() {}
    public static CompletableFuture<Optional<GameProfile>> fetchGameProfile(String name) {
        ServerPlayer known = MinecraftServer.current == null ? null : MinecraftServer.current.getPlayerList().getPlayerByName(name);
        return CompletableFuture.completedFuture(Optional.ofNullable(known == null ? null : known.getGameProfile()));
    }
}
