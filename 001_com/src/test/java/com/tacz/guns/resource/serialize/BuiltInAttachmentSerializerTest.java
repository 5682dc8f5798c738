/*
 * Checks how the built-in attachment JSON reads through CommonAssetsManager.GSON in its three
 * forms: a single id, a list of ids, and an object. Any other shape or an invalid id fails with
 * JsonParseException.
 */
package com.tacz.guns.resource.serialize;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParseException;
import com.tacz.guns.resource.CommonAssetsManager;
import com.tacz.guns.resource.pojo.data.gun.BuiltInAttachment;

import java.util.List;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class BuiltInAttachmentSerializerTest {
    private static BuiltInAttachment read(String json) {
        return CommonAssetsManager.GSON.fromJson(json, BuiltInAttachment.class);
    }

    private static Identifier id(String text) {
        return Identifier.parse(text);
    }

    @Test
    void readsTheThreeForms() {
        // A single id is the only option and is also displayed; there is no default and the icon
        // is hidden.
        BuiltInAttachment single = read("\"tacz:a\"");
        assertEquals(List.of(id("tacz:a")), single.getAttachments());
        assertEquals(id("tacz:a"), single.getDisplayAttachment());
        assertNull(single.getDefaultAttachment());
        assertFalse(single.isShowIcon());

        // A list keeps its order and duplicates, displays none, and shows the icon.
        BuiltInAttachment list = read("[\"tacz:a\", \"tacz:b\", \"tacz:a\"]");
        assertEquals(List.of(id("tacz:a"), id("tacz:b"), id("tacz:a")), list.getAttachments());
        assertNull(list.getDisplayAttachment());
        assertTrue(list.isShowIcon());

        // default_attached wins over default and is added to the options; the display one is not.
        BuiltInAttachment object = read("""
                {"attachments": "tacz:a", "default": "tacz:a", "default_attached": "tacz:c",
                 "display_attachment": "tacz:d", "show_icon": false}""");
        // tacz:c from default_attached is appended after tacz:a, while the display attachment
        // tacz:d is not.
        assertEquals(List.of(id("tacz:a"), id("tacz:c")), object.getAttachments());
        assertEquals(id("tacz:c"), object.getDefaultAttachment());
        assertEquals(id("tacz:d"), object.getDisplayAttachment());
        assertFalse(object.isShowIcon());
    }

    @Test
    void rejectsOtherShapesAndBadIds() {
        // These fail: a number, a number as attachments, a number in a list, an id with a space
        // and capital, and a bad default id.
        for (String json : List.of("3", "{\"attachments\": 3}", "[\"tacz:a\", 4]", "\"Bad Id\"", "{\"default\": \"x:Y Z\"}")) {
            assertThrows(JsonParseException.class, () -> read(json), json);
        }
    }
}
