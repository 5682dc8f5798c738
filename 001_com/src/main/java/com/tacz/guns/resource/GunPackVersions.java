/*
 * Decides whether a version falls inside a range string, in either Fabric predicate syntax or
 * bracketed interval notation, and checks dependency maps against installed mod versions. matches
 * turns each interval into a Fabric predicate string and ORs the results; dependenciesMatch calls
 * it once per dependency.
 */
package com.tacz.guns.resource;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;
import net.fabricmc.loader.api.metadata.version.VersionPredicate;

/** Version range checks for gun pack metadata. */
public final class GunPackVersions {
    /**
     * Splits only at a comma that follows "]" or ")" and precedes "[" or "(", so
     * "[1.20,1.21),[1.21.1]" gives two clauses while the comma inside an interval is kept.
     */
    private static final Pattern UNION = Pattern.compile("(?<=[\\])]),\\s*(?=[\\[(])");
    /**
     * Group 1 is the opening bracket, group 2 the lower bound, group 3 the optional upper bound
     * and group 4 the closing bracket; bounds may be empty but contain no brackets, commas or
     * whitespace.
     */
    private static final Pattern INTERVAL = Pattern.compile("([\\[(])\\s*([^,\\[\\]()\\s]*)\\s*(?:,\\s*([^,\\[\\]()\\s]*)\\s*)?([\\])])");

    private GunPackVersions() {}

    /** Supports single ranges plus comma-separated disjunctions; each interval becomes a Fabric predicate. */
    public static boolean matches(String spec, Version version) throws VersionParsingException {
        if (spec == null || spec.isBlank()) throw new IllegalArgumentException("Missing version range");
        String normalized = spec.trim();
        // Strings without a leading bracket, such as ">=1.21", go straight to the Fabric parser.
        if (!normalized.startsWith("[") && !normalized.startsWith("("))
            return VersionPredicate.parse(normalized).test(version);
        boolean matched = false;
        // Every clause is parsed even after one matches, so a malformed later clause still throws.
        for (String clause : UNION.split(normalized, -1)) {
            Matcher matcher = INTERVAL.matcher(clause.trim());
            if (!matcher.matches()) throw new IllegalArgumentException("Malformed version range: " + spec);
            String lower = matcher.group(2), upper = matcher.group(3);
            ArrayList<String> terms = new ArrayList<>(2);
            // The one-value form is allowed only as "[v]": "[1.21.1]" becomes "=1.21.1", and
            // "(1.21.1)" or "[]" throws.
            if (upper == null) {
                if (!matcher.group(1).equals("[") || !matcher.group(4).equals("]") || lower.isEmpty())
                    throw new IllegalArgumentException("Malformed exact version: " + clause);
                terms.add("=" + lower);
            } else {
                // "[1.20,1.21)" becomes ">=1.20 <1.21"; "(,1.21]" becomes "<=1.21".
                if (!lower.isEmpty()) terms.add((matcher.group(1).equals("[") ? ">=" : ">") + lower);
                if (!upper.isEmpty()) terms.add((matcher.group(4).equals("]") ? "<=" : "<") + upper);
            }
            // An interval without bounds matches any version.
            matched |= VersionPredicate.parse(terms.isEmpty() ? "*" : String.join(" ", terms)).test(version);
        }
        return matched;
    }

    /** Fails when a dependency is missing or its version is out of range. */
    static boolean dependenciesMatch(Map<String, String> dependencies, boolean forOverlay) throws VersionParsingException {
        // A missing dependency map counts as satisfied.
        if (dependencies == null) return true;
        for (var dependency : dependencies.entrySet()) {
            String id = dependency.getKey();
            // Overlay checks skip the "minecraft" key.
            if (forOverlay && id.equals("minecraft")) continue;
            // lrtactical is treated as present at a fixed version.
            Version version = id.equals("lrtactical") ? Version.parse("0.3.0")
                    : FabricLoader.getInstance().getModContainer(id)
                    .map(container -> container.getMetadata().getVersion()).orElse(null);
            // An absent mod or an unmatched range returns false at once, without checking the
            // remaining entries.
            if (version == null || !matches(dependency.getValue(), version)) return false;
        }
        return true;
    }
}
