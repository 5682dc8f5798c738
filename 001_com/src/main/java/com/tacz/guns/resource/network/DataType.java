package com.tacz.guns.resource.network;

/**
 * The kinds of gun pack data the server syncs to clients, in load order: tags and data files come
 * before the indexes that look them up. The attachment variant and slot adapter kinds need a
 * client that knows the extended schema.
 */
public enum DataType {
    ATTACHMENT_TAGS,
    ALLOW_ATTACHMENT_TAGS,
    GUN_DATA,
    ATTACHMENT_DATA,
    BLOCK_DATA,
    ATTACHMENT_VARIANT_DATA(true),
    SLOT_ADAPTER_DATA(true),
    GUN_INDEX,
    AMMO_INDEX,
    ATTACHMENT_INDEX,
    BLOCK_INDEX,
    ATTACHMENT_VARIANT_INDEX(true),
    SLOT_ADAPTER_INDEX(true),
    TABLE_RECIPE;

    private final boolean extendedSchema;

    DataType() {
        this(false);
    }

    DataType(boolean extendedSchema) {
        this.extendedSchema = extendedSchema;
    }

    public boolean needsExtendedSchema() {
        return extendedSchema;
    }
}
