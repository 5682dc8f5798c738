/*
 * Accumulates the report of one gun-pack conversion (counters, changed fields, diagnostics,
 * skipped recipes and deferred missing item IDs) and derives a final status from them. beginFile
 * must be called before each file's work, so converted and deferItem attribute entries to that
 * file and skipRecipe can roll back only that file's changes. finish must run after all work to
 * replace the initial "checking" status. The transient fields hold per-file bookkeeping that
 * serializers honoring the modifier leave out.
 */
package com.tacz.guns.resource.convert;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public final class PackConversionPlan {
    public final String sourceVersion = "1.20.1";
    public final List<String> targetVersions = List.of("1.20.1", "26.1.2");
    public final String source;
    public final int targetDataVersion = LegacyItemStackUpgrader.TARGET_DATA_VERSION;
    public int baseFiles;
    public int overlayFiles;
    public int convertedFields;
    public boolean targetFormatValidated;
    public boolean registryValidationDeferred;
    public String status = "checking";
    public String skipReason;
    public String rulesSource;
    public int convertedRecipes;
    public int skippedRecipes;
    public final Set<String> missingItemIds = new TreeSet<>();
    public final List<SkippedFile> skippedFiles = new ArrayList<>();
    /** Always false. */
    public final boolean gameValidated = false;
    public String output;
    public final List<Diagnostic> diagnostics = new ArrayList<>();
    public final List<ChangedField> changedFields = new ArrayList<>();
    public final List<String> generatedFiles = new ArrayList<>();
    /**
     * Starts empty, so entries made before the first beginFile carry an empty file name.
     */
    private transient String currentFile = "";
    private final transient Set<String> deferredWarnings = new TreeSet<>();
    /**
     * Index in changedFields where the current file's entries begin.
     */
    private transient int fileChangeStart;

    public PackConversionPlan(String source) {
        this.source = source;
    }

    public void error(String file, String path, String code, String message) {
        diagnostics.add(new Diagnostic("error", file, path, code, message));
    }

    public void warn(String file, String path, String code, String message) {
        // An empty file argument falls back to the file set by beginFile.
        diagnostics.add(new Diagnostic("warning", file.isEmpty() ? currentFile : file, path, code, message));
    }

    public void beginFile(String file) {
        currentFile = file;
        fileChangeStart = changedFields.size();
    }

    public void converted(String path, String action) {
        convertedFields++;
        changedFields.add(new ChangedField(currentFile, path, action));
    }

    public void skipRecipe(String file, String path, String code, String message) {
        // Example: beginFile saw size 3 and two conversions followed, so size is 5;
        // convertedFields drops by 2 and entries 3 and 4 are removed, leaving nothing counted from
        // the skipped file.
        convertedFields -= (changedFields.size() - fileChangeStart);
        changedFields.subList(fileChangeStart, changedFields.size()).clear();
        skippedRecipes++;
        skippedFiles.add(new SkippedFile(file, path, code, message));
        // Severity "skipped" does not count toward hasErrors.
        diagnostics.add(new Diagnostic("skipped", file, path, code, message));
    }

    public void deferItem(String id, String path) {
        registryValidationDeferred = true;
        missingItemIds.add(id);
        // The key joins file, path and ID with newlines, so a repeat of the same ID at the same
        // place warns only once, while missingItemIds still collects each ID in sorted order.
        if (deferredWarnings.add(currentFile + '\n' + path + '\n' + id)) {
            warn("", path, "MISSING_ITEM_DEFERRED", "Preserved item ID not installed in this environment: " + id);
        }
    }

    public boolean isPartial() { return skippedRecipes > 0; }

    public void skip(String file, String path, String code, String message) {
        // A later call overwrites the reason; any non-null reason marks the whole plan as skipped.
        skipReason = message;
        diagnostics.add(new Diagnostic("skipped", file, path, code, message));
    }

    public boolean isSkipped() { return skipReason != null; }

    public void finish() {
        // Precedence runs errors, then skip, then partial; an error together with two skipped
        // recipes still yields "failed".
        status = hasErrors() ? "failed" : isSkipped() ? "skipped" : isPartial() ? "partial" : "complete";
    }

    public boolean hasErrors() {
        return diagnostics.stream().anyMatch(d -> d.severity.equals("error"));
    }

    public record Diagnostic(String severity, String file, String path, String code, String message) {}
    public record ChangedField(String file, String path, String action) {}
    public record SkippedFile(String file, String path, String code, String message) {}
}
