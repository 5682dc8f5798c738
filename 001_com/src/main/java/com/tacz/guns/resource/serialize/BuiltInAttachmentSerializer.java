/*
 * Gson deserializer that accepts a built-in attachment as a bare string, an array of strings, or
 * an object, and turns all three into a BuiltInAttachment. Every id goes through id(), which
 * demands a JSON string and hands it to the context's Identifier adapter, so that adapter must be
 * registered on the same Gson instance. Any other JSON shape raises JsonParseException.
 */
package com.tacz.guns.resource.serialize;

import com.google.common.collect.Lists;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.tacz.guns.resource.pojo.data.gun.BuiltInAttachment;

import java.lang.reflect.Type;
import java.util.List;

import net.minecraft.resources.Identifier;

public class BuiltInAttachmentSerializer implements JsonDeserializer<BuiltInAttachment> {
    @Override
    public BuiltInAttachment deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        List<Identifier> attachments = Lists.newArrayList();
        Identifier defaultAttachment = null;
        Identifier displayAttachment = null;
        // The icon is shown unless the bare-string form or an explicit show_icon turns it off.
        boolean showIcon = true;
        // Bare string form: that id becomes both the single allowed attachment and the display
        // attachment, with no default and no icon.
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()) {
            displayAttachment = id(json, context);
            attachments.add(displayAttachment);
            showIcon = false;
        } else if (json.isJsonArray()) {
            attachments.addAll(parseAttachmentList(json.getAsJsonArray(), context));
        } else if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            // A missing "attachments" key leaves the list empty; a value that is neither a string
            // nor an array is rejected.
            JsonElement attachmentsElement = object.get("attachments");
            if (attachmentsElement != null) {
                if (attachmentsElement.isJsonArray()) {
                    attachments.addAll(parseAttachmentList(attachmentsElement.getAsJsonArray(), context));
                } else if (attachmentsElement.isJsonPrimitive() && attachmentsElement.getAsJsonPrimitive().isString()) {
                    attachments.add(id(attachmentsElement, context));
                } else {
                    throw new JsonParseException("builtin attachments must be a string or string array");
                }
            }
            // "default_attached" takes precedence when both it and "default" are present.
            JsonElement defaultElement = object.has("default_attached") ? object.get("default_attached") : object.get("default");
            if (defaultElement != null) {
                defaultAttachment = id(defaultElement, context);
                // The default is appended when absent, so it is always among the allowed ids, and
                // it is not added twice when already listed.
                if (!attachments.contains(defaultAttachment)) {
                    attachments.add(defaultAttachment);
                }
            }
            JsonElement displayElement = object.get("display_attachment");
            if (displayElement != null) {
                displayAttachment = id(displayElement, context);
            }
            JsonElement showIconElement = object.get("show_icon");
            if (showIconElement != null) {
                showIcon = showIconElement.getAsBoolean();
            }
        } else {
            throw new JsonParseException("builtin attachment must be a string, array, or object");
        }
        return new BuiltInAttachment(attachments, defaultAttachment, displayAttachment, showIcon);
    }

    private static Identifier id(JsonElement element, JsonDeserializationContext context) {
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            // A null result from the adapter is reported together with the offending element.
            Identifier id = context.deserialize(element, Identifier.class);
            if (id == null) {
                throw new JsonParseException("Invalid OEM attachment id: " + element);
            }
            return id;
        }
        throw new JsonParseException("Expected an OEM attachment id");
    }

    private static List<Identifier> parseAttachmentList(JsonArray array, JsonDeserializationContext context) {
        List<Identifier> result = Lists.newArrayList();
        // One bad entry fails the whole array, since id() throws.
        array.forEach(element -> result.add(id(element, context)));
        return result;
    }
}
