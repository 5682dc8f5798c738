package com.tacz.guns.resource.pojo.data.attachment;

/**
 * An attachment variant's data file (data/attachment_variants).
 */
public class VariantData {
}
