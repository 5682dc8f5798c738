/*
 * Finds gun packs in a pack root and converts them one at a time, counting outcomes. select limits
 * a name to a direct, non-linked child that is a folder or a .zip file; discover lists the root's
 * children and passes each candidate through select; convert sorts each result into one of four
 * counts and passes every Outcome to a progress callback.
 */
package com.tacz.guns.resource.convert;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.stream.Stream;

/** Selection and batch conversion of gun packs. */
public final class GunPackConversionBatch {
    private GunPackConversionBatch() {}

    /** Resolves a direct child of the pack directory, rejecting links and nested paths. */
    public static Path select(Path root, String childName) throws IOException {
        Path realRoot = root.toRealPath();
        // Names that are empty, dot segments or contain a separator are rejected before any path
        // is built.
        if (childName.isBlank() || childName.equals(".") || childName.equals("..") ||
                childName.contains("/") || childName.contains("\\"))
            throw new IOException("Select an immediate child of tacz/");
        Path found = realRoot.resolve(childName).normalize();
        // After normalization the parent must still be the root, so a name that resolves elsewhere
        // is refused.
        if (!realRoot.equals(found.getParent())) throw new IOException("Select a gun pack directly inside tacz/");
        // toRealPath follows links and throws if the child does not exist.
        Path real = found.toRealPath();
        // Accepts a directory, or a regular file whose name ends in ".zip" in any case, such as
        // "Pack.ZIP"; a link, or a real path outside the root, is refused.
        if (Files.isSymbolicLink(found) || !realRoot.equals(real.getParent()) ||
                !(Files.isDirectory(real) || Files.isRegularFile(real) && childName.toLowerCase(Locale.ROOT).endsWith(".zip")))
            throw new IOException("Select a gun pack directly inside tacz/");
        return real;
    }

    /** Sorted, non-recursive discovery of zip archives and pack folders. */
    public static List<Path> discover(Path tacz) throws IOException {
        Path root = tacz.toRealPath();
        List<Path> packs = new ArrayList<>();
        try (Stream<Path> children = Files.list(root)) {
            // Children are sorted so packs are returned in a stable order.
            for (Path child : children.sorted().toList()) {
                boolean zip = Files.isRegularFile(child, LinkOption.NOFOLLOW_LINKS) &&
                        child.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".zip");
                // A folder counts only when it holds a regular gunpack.meta.json at its top; a zip
                // counts by name alone.
                boolean directory = Files.isDirectory(child, LinkOption.NOFOLLOW_LINKS) &&
                        Files.isRegularFile(child.resolve("gunpack.meta.json"), LinkOption.NOFOLLOW_LINKS);
                if (zip || directory) packs.add(select(root, child.getFileName().toString()));
            }
        }
        // distinct drops repeats if two names resolve to the same real path.
        return packs.stream().distinct().toList();
    }

    /**
     * Outcomes built by convert carry either a result or a failure, never both.
     */
    public record Outcome(Path source, UniversalPackConverter.Result result, Exception failure) {}

    public record Summary(int complete, int partial, int skipped, int failed) {
        /**
         * Equals the number of sources converted.
         */
        public int total() { return complete + partial + skipped + failed; }
    }

    /** Converts each source, continuing after a pack fails. */
    public static Summary convert(List<Path> sources, UniversalPackConverter converter, Path output,
            boolean exportItems, Consumer<Outcome> progress) {
        int complete = 0, partial = 0, skipped = 0, failed = 0;
        for (Path source : sources) {
            Outcome outcome;
            try {
                var result = converter.convert(source, output, exportItems);
                // Errors take precedence over skipped, then partial; a report with errors counts
                // as failed even though no exception was thrown.
                if (result.report().hasErrors()) failed++;
                else if (result.report().isSkipped()) skipped++;
                else if (result.report().isPartial()) partial++;
                else complete++;
                outcome = new Outcome(source, result, null);
            } catch (Exception error) {
                // The exception is recorded and the loop continues with the next source.
                failed++;
                outcome = new Outcome(source, null, error);
            }
            // Called once per source, in order; an exception thrown by the callback stops the
            // batch.
            progress.accept(outcome);
        }
        return new Summary(complete, partial, skipped, failed);
    }
}
