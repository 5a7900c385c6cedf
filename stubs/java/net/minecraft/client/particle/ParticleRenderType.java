// Stand-in for Minecraft's ParticleRenderType: how a sheet of particles begins its buffer.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.client.renderer.texture.TextureManager;

public interface ParticleRenderType {
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = (t, m) -> t.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);

    BufferBuilder begin(Tesselator tesselator, TextureManager textureManager);
}
