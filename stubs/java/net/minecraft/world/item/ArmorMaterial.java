// Stand-in for Minecraft's net.minecraft.world.item.ArmorMaterial: an armour material and its texture layers.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.resources.ResourceLocation;

/**
 * Keeps only layers; Minecraft's also has defence, toughness and repair data.
 */
public record ArmorMaterial(List<Layer> layers) {
    public static final class Layer {
        private final ResourceLocation assetName;
        public Layer(ResourceLocation assetName) { this.assetName = assetName; }
        public ResourceLocation texture(boolean innerModel) {
            return assetName.withPath("textures/models/armor/" + assetName.getPath() + "_layer_" + (innerModel ? 2 : 1) + ".png");
        }
        public ResourceLocation assetName() { return assetName; }
    }
}
