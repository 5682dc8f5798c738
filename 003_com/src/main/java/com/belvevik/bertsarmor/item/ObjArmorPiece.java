package com.belvevik.bertsarmor.item;

import net.minecraft.resources.Identifier;

/** One OBJ mesh of an armor model and the bone it follows. */
public record ObjArmorPiece(ObjArmorBodyPart bodyPart, Identifier objLocation) {
}
