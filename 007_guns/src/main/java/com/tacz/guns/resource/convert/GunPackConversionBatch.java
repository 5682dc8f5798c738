/*
 * Finds gun packs in a directory, checks that a chosen pack sits directly inside it, and runs a
 * converter over a list of packs while counting the results. discover lists candidates and passes
 * each one through select, which returns its real path. convert then calls the converter once per
 * source in list order and hands each Outcome to the listener. It returns the counts grouped by
 * result.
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

public final class GunPackConversionBatch {
    private GunPackConversionBatch() {
    }

    /**
     * Throws IOException if the directory or the named entry does not exist, since toRealPath
     * needs both to resolve.
     */
    public static Path select(Path directory, String name) throws IOException {
        Path root = directory.toRealPath();
        Path path = root.resolve(name).normalize();
        // Rejects names with separators or dot segments, such as "a/b" or "../x", because their
        // normalized parent is not the root.
        if (!root.equals(path.getParent())) {
            throw new IOException("Select a gun pack directly inside tacz/");
        }
        Path real = path.toRealPath();
        // Checked again after links are resolved, so a link inside the root that points elsewhere
        // is refused. The .zip test uses the given name, not the link target's name.
        if (!real.startsWith(root)
                || !(Files.isDirectory(real)
                        || Files.isRegularFile(real) && name.toLowerCase(Locale.ROOT).endsWith(".zip"))) {
            throw new IOException("Select a gun pack directly inside tacz/");
        }
        return real;
    }

    public static List<Path> discover(Path directory) throws IOException {
        Path root = directory.toRealPath();
        List<Path> packs = new ArrayList<>();
        try (Stream<Path> paths = Files.list(root)) {
            for (Path path : paths.sorted().toList()) {
                // NOFOLLOW_LINKS keeps symbolic links out of both checks. A folder counts only
                // when it holds gunpack.meta.json.
                boolean archive = Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)
                        && path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".zip");
                boolean folder = Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)
                        && Files.isRegularFile(path.resolve("gunpack.meta.json"), LinkOption.NOFOLLOW_LINKS);
                if (archive || folder) {
                    packs.add(select(root, path.getFileName().toString()));
                }
            }
        }
        return packs.stream().distinct().toList();
    }

    public record Outcome(Path source, UniversalPackConverter.Result result, Exception failure) {
    }

    public record Summary(int complete, int partial, int skipped, int failed) {
        public int total() {
            return complete + partial + skipped + failed;
        }
    }

    public static Summary convert(List<Path> sources, UniversalPackConverter converter, Path output, boolean export,
                                  Consumer<Outcome> listener) {
        int complete = 0, partial = 0, skipped = 0, failed = 0;
        for (Path source : sources) {
            Outcome outcome;
            try {
                UniversalPackConverter.Result result = converter.convert(source, output, export);
                // Errors take precedence over skipped, and skipped over partial, so each source is
                // counted exactly once.
                if (result.report().hasErrors()) {
                    failed++;
                } else if (result.report().isSkipped()) {
                    skipped++;
                } else if (result.report().isPartial()) {
                    partial++;
                } else {
                    complete++;
                }
                outcome = new Outcome(source, result, null);
            } catch (Exception e) {
                failed++;
                outcome = new Outcome(source, null, e);
            }
            listener.accept(outcome);
        }
        // total() equals the number of sources, since every loop pass increments exactly one
        // counter.
        return new Summary(complete, partial, skipped, failed);
    }
}
