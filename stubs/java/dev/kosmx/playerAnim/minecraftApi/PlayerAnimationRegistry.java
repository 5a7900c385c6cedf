// Stand-in for playerAnimator's PlayerAnimationRegistry: clips by id, read on first use from assets/<ns>/player_animation/<path>.json.
package dev.kosmx.playerAnim.minecraftApi;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public final class PlayerAnimationRegistry {
    private static final Map<ResourceLocation, Optional<KeyframeAnimation>> ANIMATIONS = new HashMap<>();

    private PlayerAnimationRegistry() {}

    public static void register(ResourceLocation id, KeyframeAnimation animation) { ANIMATIONS.put(id, Optional.of(animation)); }

    public static KeyframeAnimation getAnimation(ResourceLocation id) {
        return ANIMATIONS.computeIfAbsent(id, PlayerAnimationRegistry::load).orElse(null);
    }

    /** The clip lasts to the file's emote.stopTick (else endTick, else 0). */
    private static Optional<KeyframeAnimation> load(ResourceLocation id) {
        String path = "assets/" + id.getNamespace() + "/player_animation/" + id.getPath() + ".json";
        // Reads one clip from the classpath on its first request here; the library loads every
        // clip from resources when they reload.
        try (InputStream in = PlayerAnimationRegistry.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject emote = root.has("emote") ? root.getAsJsonObject("emote") : new JsonObject();
            int end = emote.has("stopTick") ? emote.get("stopTick").getAsInt() : emote.has("endTick") ? emote.get("endTick").getAsInt() : 0;
            // Keeps only the name and end tick; the library's loader also parses the clip's
            // keyframes.
            return Optional.of(new KeyframeAnimation(id.toString(), end));
        } catch (Exception broken) {
            return Optional.empty();
        }
    }
}
