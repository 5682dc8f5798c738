package com.tacz.guns.client.resource.pojo;

import com.google.gson.annotations.SerializedName;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * A gun pack's info file for one namespace (assets/<namespace>/gunpack_info.json): the pack's name
 * (a translation key) and its logo, a texture path in that namespace.
 */
public class PackInfo {
    /** The key a pack without a name shows. */
    public static final String NO_NAME = "custom.tacz.error.no_name";

    @SerializedName("name")
    private String name = NO_NAME;
    @SerializedName("logo")
    @Nullable
    private String logo;

    public String getName() {
        return name;
    }

    /** The logo texture in the pack's namespace, e.g. "textures/logo.png"; null when none or invalid. */
    @Nullable
    public Identifier getLogo(String namespace) {
        return logo == null || logo.isBlank() ? null : Identifier.tryParse(namespace + ":" + logo);
    }
}
