// Stand-in for Minecraft's BlockRenderDispatcher: every block's model is one whole-atlas sprite (no models are loaded).
package net.minecraft.client.renderer.block;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private final TextureAtlasSprite sprite = new TextureAtlasSprite();
    private final BakedModel model = () -> sprite;

    public BakedModel getBlockModel(BlockState state) { return model; }
}
