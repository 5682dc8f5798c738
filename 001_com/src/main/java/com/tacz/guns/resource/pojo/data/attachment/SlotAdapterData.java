package com.tacz.guns.resource.pojo.data.attachment;

/**
 * A slot adapter's data file (data/slot_adapters).
 */
public class SlotAdapterData {
}
