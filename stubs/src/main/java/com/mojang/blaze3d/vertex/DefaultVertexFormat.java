// Stand-in for Mojang's DefaultVertexFormat: the vertex layouts the game defines.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat POSITION = new VertexFormat("position", 12);
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color", 16);
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("position_tex_color", 24);
    public static final VertexFormat POSITION_COLOR_TEX_LIGHTMAP = new VertexFormat("position_color_tex_lightmap", 28);
    public static final VertexFormat NEW_ENTITY = new VertexFormat("new_entity", 36);
    public static final VertexFormat ENTITY = NEW_ENTITY;

    private DefaultVertexFormat() {
    }
}
