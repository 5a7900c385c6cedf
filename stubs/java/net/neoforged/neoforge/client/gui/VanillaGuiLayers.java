// Stand-in for NeoForge's VanillaGuiLayers: the ids of the vanilla HUD layers the mod names.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

public final class VanillaGuiLayers {
    public static final ResourceLocation HOTBAR = ResourceLocation.withDefaultNamespace("hotbar");
    public static final ResourceLocation PLAYER_HEALTH = ResourceLocation.withDefaultNamespace("player_health");

    private VanillaGuiLayers() {}
}
