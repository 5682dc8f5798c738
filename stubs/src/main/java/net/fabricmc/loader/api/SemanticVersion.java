// Stand-in for Fabric Loader: a semantic version "1.21.1-beta.2+build". Missing components count as 0,
// a pre-release sorts before its release, and the build part is ignored for ordering.
package net.fabricmc.loader.api;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * A final class, where Fabric Loader's SemanticVersion is an interface: parse cuts off the build
 * at the first '+' and the pre-release at the first '-', then keeps the numeric parts as ints.
 * equals follows compareTo, and hashCode ignores trailing zero components, so 1.2 equals 1.2.0.
 */
public final class SemanticVersion implements Version {
    private static final Pattern IDENTIFIERS = Pattern.compile("[0-9A-Za-z-]+(\\.[0-9A-Za-z-]+)*");
    private final int[] components;
    private final String prerelease;
    private final String friendly;

    /**
     * The build argument is dropped, while Fabric Loader keeps the build and returns it from
     * getBuildKey.
     */
    private SemanticVersion(int[] components, String prerelease, String build, String friendly) {
        this.components = components;
        this.prerelease = prerelease;
        this.friendly = friendly;
    }

    public static SemanticVersion parse(String text) throws VersionParsingException {
        if (text == null || text.isBlank()) throw new VersionParsingException("Empty version");
        String rest = text.trim(), build = null, prerelease = null;
        int plus = rest.indexOf('+');
        if (plus >= 0) {
            build = rest.substring(plus + 1);
            rest = rest.substring(0, plus);
            if (!IDENTIFIERS.matcher(build).matches()) throw new VersionParsingException("Invalid build in version: " + text);
        }
        int dash = rest.indexOf('-');
        if (dash >= 0) {
            prerelease = rest.substring(dash + 1);
            rest = rest.substring(0, dash);
            if (!IDENTIFIERS.matcher(prerelease).matches()) throw new VersionParsingException("Invalid pre-release in version: " + text);
        }
        String[] parts = rest.split("\\.", -1);
        int[] components = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            if (!parts[i].matches("[0-9]+")) throw new VersionParsingException("Invalid version component '" + parts[i] + "' in " + text);
            try {
                components[i] = Integer.parseInt(parts[i]);
            } catch (NumberFormatException e) {
                throw new VersionParsingException("Version component too large in " + text, e);
            }
        }
        return new SemanticVersion(components, prerelease, build, text.trim());
    }

    public int getVersionComponentCount() {
        return components.length;
    }

    /** The component at that index, 0 beyond the written ones. */
    public int getVersionComponent(int index) {
        return index < components.length ? components[index] : 0;
    }

    @Override
    public String getFriendlyString() {
        return friendly;
    }

    @Override
    public int compareTo(Version other) {
        SemanticVersion o;
        try {
            o = other instanceof SemanticVersion s ? s : parse(other.getFriendlyString());
        } catch (VersionParsingException e) {
            return friendly.compareTo(other.getFriendlyString());
        }
        for (int i = 0; i < Math.max(components.length, o.components.length); i++) {
            int c = Integer.compare(getVersionComponent(i), o.getVersionComponent(i));
            if (c != 0) return c;
        }
        if (prerelease == null || o.prerelease == null) return prerelease == null ? (o.prerelease == null ? 0 : 1) : -1;
        String[] a = prerelease.split("\\."), b = o.prerelease.split("\\.");
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            boolean numA = a[i].matches("[0-9]+"), numB = b[i].matches("[0-9]+");
            int c = numA && numB ? new BigInteger(a[i]).compareTo(new BigInteger(b[i]))
                    : numA != numB ? (numA ? -1 : 1) : a[i].compareTo(b[i]);
            if (c != 0) return c;
        }
        return Integer.compare(a.length, b.length);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SemanticVersion other && compareTo(other) == 0;
    }

    @Override
    public int hashCode() {
        int length = components.length;
        while (length > 0 && components[length - 1] == 0) length--;
        return Arrays.hashCode(Arrays.copyOf(components, length)) * 31 + Objects.hashCode(prerelease);
    }

    @Override
    public String toString() {
        return friendly;
    }
}
