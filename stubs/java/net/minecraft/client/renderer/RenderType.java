// Stand-in for Minecraft's RenderType: a named draw state (and its texture), equal by name and texture.
package net.minecraft.client.renderer;

import java.util.Objects;
import net.minecraft.resources.ResourceLocation;

public final class RenderType {
    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) { this.name = name; this.texture = texture; }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return new RenderType("entity_cutout_no_cull", texture); }
    public static RenderType entityTranslucent(ResourceLocation texture) { return new RenderType("entity_translucent", texture); }
    public static RenderType debugQuads() { return new RenderType("debug_quads", null); }
    public static RenderType gui() { return new RenderType("gui", null); }
    public static RenderType lightning() { return new RenderType("lightning", null); }
    public static RenderType lines() { return new RenderType("lines", null); }

    public String name() { return name; }
    public ResourceLocation texture() { return texture; }
    /**
     * Minecraft hands out one cached instance per name and texture; here each call builds a new
     * one, so compare with equals.
     */
    @Override public boolean equals(Object o) { return o instanceof RenderType r && name.equals(r.name) && Objects.equals(texture, r.texture); }
    @Override public int hashCode() { return Objects.hash(name, texture); }
    @Override public String toString() { return texture == null ? name : name + "[" + texture + "]"; }
}
