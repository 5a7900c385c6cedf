// Stand-in for Minecraft's SpriteSet: the frames of a particle's animation.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

public interface SpriteSet {
    TextureAtlasSprite get(int age, int lifetime);
    TextureAtlasSprite get(RandomSource random);
}
