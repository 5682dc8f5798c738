/*
 * Collects the record of one pack conversion: counts, changed fields, skipped recipes, deferred
 * item IDs and diagnostics, plus a status string set by finish. Callers use beginFile before
 * recording changes for a file, because warn, converted, skipRecipe and deferItem rely on the file
 * name and change index it stores. The transient fields hold that per-file working state and are
 * excluded from serialization. The public fields form the report.
 */
package com.tacz.guns.resource.convert;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public final class PackConversionPlan {
    public final String sourceVersion = "1.20.1";
    public final List<String> targetVersions = List.of("1.20.1", "1.21.1");
    public final String source;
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
    public final boolean gameValidated = false;
    public String output;
    public final List<Diagnostic> diagnostics = new ArrayList<>();
    public final List<ChangedField> changedFields = new ArrayList<>();
    public final List<String> generatedFiles = new ArrayList<>();
    private transient String currentFile = "";
    private transient final Set<String> deferredWarnings = new TreeSet<>();
    private transient int fileChangeStart;

    public PackConversionPlan(String source) {
        this.source = source;
    }

    public void error(String file, String path, String code, String message) {
        diagnostics.add(new Diagnostic("error", file, path, code, message));
    }

    public void warn(String file, String path, String code, String message) {
        // An empty file name falls back to the file set by beginFile; error has no such fallback.
        diagnostics.add(new Diagnostic("warning", file.isEmpty() ? currentFile : file, path, code, message));
    }

    public void beginFile(String file) {
        currentFile = file;
        // Records where this file's changes start, so skipRecipe can roll them back.
        fileChangeStart = changedFields.size();
    }

    public void converted(String path, String action) {
        convertedFields++;
        changedFields.add(new ChangedField(currentFile, path, action));
    }

    public void skipRecipe(String file, String path, String code, String message) {
        // Removes every change recorded since beginFile and subtracts it from the count. For
        // example, if a file starts at size 5 and three conversions bring it to 8, then 3 is
        // subtracted and entries 5 to 7 are cleared.
        convertedFields -= changedFields.size() - fileChangeStart;
        changedFields.subList(fileChangeStart, changedFields.size()).clear();
        skippedRecipes++;
        skippedFiles.add(new SkippedFile(file, path, code, message));
        diagnostics.add(new Diagnostic("skipped", file, path, code, message));
    }

    public void deferItem(String id, String path) {
        registryValidationDeferred = true;
        missingItemIds.add(id);
        // Warns once per combination of file, path and item ID. Repeats still set the flag and add
        // to missingItemIds, which the TreeSet keeps unique.
        if (deferredWarnings.add(currentFile + "\n" + path + "\n" + id)) {
            warn("", path, "MISSING_ITEM_DEFERRED", "Preserved item ID not installed in this environment: " + id);
        }
    }

    public boolean isPartial() {
        return skippedRecipes > 0;
    }

    public void skip(String file, String path, String code, String message) {
        skipReason = message;
        diagnostics.add(new Diagnostic("skipped", file, path, code, message));
    }

    public boolean isSkipped() {
        return skipReason != null;
    }

    public void finish() {
        // The order sets precedence, so any error gives "failed" even when the pack was also
        // skipped or partial.
        status = hasErrors() ? "failed" : isSkipped() ? "skipped" : isPartial() ? "partial" : "complete";
    }

    public boolean hasErrors() {
        return diagnostics.stream().anyMatch(d -> d.severity.equals("error"));
    }

    public record Diagnostic(String severity, String file, String path, String code, String message) {
    }

    public record ChangedField(String file, String path, String action) {
    }

    public record SkippedFile(String file, String path, String code, String message) {
    }
}
