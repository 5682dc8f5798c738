// Stand-in for Fabric Loader: a version range such as ">=1.20 <1.21", "~1.21.1", "^26.1", "26.1.x" or "*".
// Space-separated terms must all hold. Operators: >=, >, <=, <, = (or none: equal), ~ (same major.minor,
// at least the given one), ^ (same major, at least the given one). Trailing "x"/"X"/"*" components are
// wildcards: "26.1.x" matches any 26.1.*, ">=1.20.x" means >=1.20, "<=1.20.x" means <1.21.
package net.fabricmc.loader.api.metadata.version;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.fabricmc.loader.api.SemanticVersion;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.VersionParsingException;

/**
 * parse splits the text on whitespace and turns each term into a Predicate over SemanticVersion.
 * The returned predicate reparses any other Version from its friendly string, fails when that
 * cannot be parsed, and holds only if every term does. Unlike Fabric Loader's VersionPredicate, it
 * has no getTerms or getInterval, and toString gives the trimmed source text.
 */
public interface VersionPredicate extends Predicate<Version> {
    @Override
    boolean test(Version version);

    static VersionPredicate parse(String text) throws VersionParsingException {
        if (text == null || text.isBlank()) throw new VersionParsingException("Empty version predicate");
        String[] tokens = text.trim().split("\\s+");
        List<Predicate<SemanticVersion>> terms = new ArrayList<>();
        for (int i = 0; i < tokens.length; i++) {
            // An operator written apart from its version (">= 1.20") is joined to the next token.
            String term = operators().contains(tokens[i]) && i + 1 < tokens.length ? tokens[i] + tokens[++i] : tokens[i];
            terms.add(term(term, text));
        }
        String source = text.trim();
        return new VersionPredicate() {
            @Override
            public boolean test(Version version) {
                SemanticVersion v;
                try {
                    v = version instanceof SemanticVersion s ? s : SemanticVersion.parse(version.getFriendlyString());
                } catch (VersionParsingException e) {
                    return false;
                }
                for (Predicate<SemanticVersion> term : terms) if (!term.test(v)) return false;
                return true;
            }

            @Override
            public String toString() {
                return source;
            }
        };
    }

    private static Predicate<SemanticVersion> term(String term, String whole) throws VersionParsingException {
        String op = "";
        for (String candidate : operators()) if (term.startsWith(candidate)) { op = candidate; break; }
        String rest = term.substring(op.length());
        if (rest.isEmpty()) throw new VersionParsingException("Missing version after '" + op + "' in " + whole);
        if (isWildcard(rest)) {
            if (op.equals("<") || op.equals(">")) throw new VersionParsingException("Nothing matches '" + term + "' in " + whole);
            return v -> true;
        }
        // Split off trailing wildcard components of the numeric part.
        int end = rest.length();
        for (int i = 0; i < rest.length(); i++) if (rest.charAt(i) == '-' || rest.charAt(i) == '+') { end = i; break; }
        String[] parts = rest.substring(0, end).split("\\.", -1);
        int fixed = 0;
        while (fixed < parts.length && !isWildcard(parts[fixed])) fixed++;
        for (int i = fixed; i < parts.length; i++)
            if (!isWildcard(parts[i])) throw new VersionParsingException("Wildcard followed by a number in " + whole);
        boolean wildcard = fixed < parts.length;
        if (wildcard && end < rest.length()) throw new VersionParsingException("Wildcard with pre-release or build in " + whole);
        SemanticVersion base = SemanticVersion.parse(wildcard ? String.join(".", List.of(parts).subList(0, fixed)) : rest);
        if (wildcard) {
            int count = fixed;
            StringBuilder next = new StringBuilder();
            for (int i = 0; i < count; i++) next.append(i == 0 ? "" : ".").append(base.getVersionComponent(i) + (i == count - 1 ? 1 : 0));
            SemanticVersion upper = SemanticVersion.parse(next.toString());
            switch (op) {
                case "", "=": return v -> { for (int i = 0; i < count; i++) if (v.getVersionComponent(i) != base.getVersionComponent(i)) return false; return true; };
                case "<=": return v -> v.compareTo(upper) < 0;
                case ">": return v -> v.compareTo(upper) >= 0;
                default: break; // >=, <, ~ and ^ use the lower bound, as if the wildcards were 0
            }
        }
        return switch (op) {
            case ">=" -> v -> v.compareTo(base) >= 0;
            case ">" -> v -> v.compareTo(base) > 0;
            case "<=" -> v -> v.compareTo(base) <= 0;
            case "<" -> v -> v.compareTo(base) < 0;
            case "~" -> v -> v.compareTo(base) >= 0 && v.getVersionComponent(0) == base.getVersionComponent(0)
                    && (base.getVersionComponentCount() < 2 || v.getVersionComponent(1) == base.getVersionComponent(1));
            case "^" -> v -> v.compareTo(base) >= 0 && v.getVersionComponent(0) == base.getVersionComponent(0);
            default -> v -> v.compareTo(base) == 0;
        };
    }

    private static List<String> operators() {
        return List.of(">=", "<=", ">", "<", "=", "~", "^");
    }

    private static boolean isWildcard(String part) {
        return part.equals("x") || part.equals("X") || part.equals("*");
    }
}
