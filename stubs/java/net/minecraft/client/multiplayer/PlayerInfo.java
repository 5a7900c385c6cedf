// Stand-in for Minecraft's PlayerInfo: a listed player's profile and skin.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;

public class PlayerInfo {
    private final GameProfile profile;
    private PlayerSkin skin;

    public PlayerInfo(GameProfile profile, boolean enforcesSecureChat) { this.profile = profile; }

    public GameProfile getProfile() { return profile; }
    /**
     * Always the default here, as skin is never set.
     */
    public PlayerSkin getSkin() { return skin != null ? skin : DefaultPlayerSkin.get(profile.getId()); }
}
