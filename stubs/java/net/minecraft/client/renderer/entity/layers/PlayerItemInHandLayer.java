// Stand-in for Minecraft's PlayerItemInHandLayer: the held-item layer of players; draws nothing.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.player.Player;

public class PlayerItemInHandLayer<T extends Player, M extends EntityModel<T>> extends RenderLayer<T, M> {
    protected final ItemInHandRenderer itemInHandRenderer;

    public PlayerItemInHandLayer(RenderLayerParent<T, M> renderer, ItemInHandRenderer itemInHandRenderer) {
        super(renderer);
        this.itemInHandRenderer = itemInHandRenderer;
    }

    /**
     * Draws nothing in this stub, unlike Minecraft, whose layer renders the items held in the
     * player's hands.
     */
    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffers, int packedLight, T entity, float limbSwing,
                       float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {}
}
