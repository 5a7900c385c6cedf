// Stand-in for Minecraft's DefaultVertexFormat: the named formats as plain values.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");
    public static final VertexFormat NEW_ENTITY = new VertexFormat("new_entity");
    public static final VertexFormat PARTICLE = new VertexFormat("particle");
}
