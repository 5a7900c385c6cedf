// Stand-in for Minecraft's MultiBufferSource: hands out a vertex sink per render type; the batches draw nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final BufferBuilder sink = new BufferBuilder(VertexFormat.Mode.QUADS, DefaultVertexFormat.NEW_ENTITY);
        @Override public VertexConsumer getBuffer(RenderType type) { return sink; }
        public void endBatch() {}
        public void endBatch(RenderType type) {}
    }
}
