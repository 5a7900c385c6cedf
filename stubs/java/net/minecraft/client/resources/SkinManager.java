// Stand-in for Minecraft's SkinManager: nothing is downloaded, so a profile's skin is its default skin.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;
import java.io.File;
import java.util.concurrent.CompletableFuture;

public class SkinManager {
    // The cache folder of downloaded skins (the mod finds it by its File type).
    private final File skinsDirectory;

    public SkinManager(File skinsDirectory) { this.skinsDirectory = skinsDirectory; }

    public CompletableFuture<PlayerSkin> getOrLoad(GameProfile profile) {
        return CompletableFuture.completedFuture(DefaultPlayerSkin.get(profile));
    }
}
