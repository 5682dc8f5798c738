// Stand-in for Mojang's DefaultVertexFormat: the vertex layouts the game defines.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color", 16);
    public static final VertexFormat NEW_ENTITY = new VertexFormat("new_entity", 36);
    public static final VertexFormat ENTITY = NEW_ENTITY;

    private DefaultVertexFormat() {
    }
}
