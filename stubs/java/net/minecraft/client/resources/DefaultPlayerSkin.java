// Stand-in for Minecraft's DefaultPlayerSkin: a wide or slim default skin chosen by the player's UUID.
package net.minecraft.client.resources;

import java.util.UUID;
import com.mojang.authlib.GameProfile;
import net.minecraft.resources.ResourceLocation;

public final class DefaultPlayerSkin {
    private static final PlayerSkin WIDE = skin("wide/steve", PlayerSkin.Model.WIDE);
    private static final PlayerSkin SLIM = skin("slim/alex", PlayerSkin.Model.SLIM);

    private DefaultPlayerSkin() {}

    private static PlayerSkin skin(String name, PlayerSkin.Model model) {
        return new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/" + name + ".png"), null, null, null, model, true);
    }

    /**
     * Chooses between two skins by hash parity here, while Minecraft chooses among more default
     * skins.
     */
    public static PlayerSkin get(UUID id) { return (id.hashCode() & 1) == 0 ? WIDE : SLIM; }
    public static PlayerSkin get(GameProfile profile) { return get(profile.getId()); }
}
