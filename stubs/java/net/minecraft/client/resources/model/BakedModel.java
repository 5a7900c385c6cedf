// Stand-in for Minecraft's BakedModel: a block's model, of which only the particle sprite is read.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface BakedModel {
    TextureAtlasSprite getParticleIcon();
}
