// Stand-in for Fabric Loader: a mod or game version. Parsing gives a SemanticVersion.
package net.fabricmc.loader.api;

public interface Version extends Comparable<Version> {
    /** The version as written (trimmed). */
    String getFriendlyString();

    /** Parses "major[.minor[.patch...]][-prerelease][+build]"; throws for anything else. */
    static Version parse(String text) throws VersionParsingException {
        return SemanticVersion.parse(text);
    }
}
