package com.belvevik.bertsarmor.item;

import java.util.List;

import net.minecraft.resources.Identifier;

/** An OBJ armor item: its id (path in the bertsarmor namespace), its texture and its mesh pieces. */
public record ObjArmorDefinition(String itemId, Identifier texture, List<ObjArmorPiece> pieces) {
}
