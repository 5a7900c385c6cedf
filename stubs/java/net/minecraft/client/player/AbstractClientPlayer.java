// Stand-in for Minecraft's AbstractClientPlayer: a player on the client; its skin comes from the player list or the default.
// A painted mutation replaces the skin's texture only (standing for the mod's SkinMutationMixin).
package net.minecraft.client.player;

import com.alvevo.lust.client.ClientMutation;
import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    protected PlayerInfo getPlayerInfo() {
        Minecraft mc = Minecraft.getInstance();
        return mc.getConnection() == null ? null : mc.getConnection().getPlayerInfo(getUUID());
    }

    public PlayerSkin getSkin() {
        PlayerInfo info = getPlayerInfo();
        PlayerSkin skin = info != null ? info.getSkin() : DefaultPlayerSkin.get(getUUID());
        ResourceLocation painted = ClientMutation.skinDi(getUUID());
        if (painted == null || skin == null) return skin;
        return new PlayerSkin(painted, skin.textureUrl(), skin.capeTexture(), skin.elytraTexture(), skin.model(), skin.secure());
    }
}
