/*
 * Tells the two bedrock geometry formats apart by a model's format_version string.
 */
package com.tacz.guns.client.resource.pojo.model;

/** The two bedrock geometry formats. */
public enum BedrockVersion {
    LEGACY("1.10.0"),
    NEW("1.12.0");

    private final String version;

    BedrockVersion(String version) {
        this.version = version;
    }

    /**
     * Only the exact string "1.10.0" counts as legacy.
     */
    public static boolean isLegacyVersion(BedrockModelPOJO pojo) {
        return LEGACY.version.equals(pojo.getFormatVersion());
    }

    /** 1.12.0 and later use the new format. */
    public static boolean isNewVersion(BedrockModelPOJO pojo) {
        // Compares major and minor numerically: "1.12.0" and "1.16.0" give true, while "1.10.0"
        // and "1.11.0" give false, so "1.11.0" is neither format. A null or non-numeric version
        // gives false.
        String version = pojo.getFormatVersion();
        if (version == null) return false;
        String[] parts = version.split("\\.");
        try {
            int major = Integer.parseInt(parts[0]), minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            return major > 1 || major == 1 && minor >= 12;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
