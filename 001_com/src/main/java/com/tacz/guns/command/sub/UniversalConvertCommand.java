/*
 * Registers the universal conversion command, which converts either every pack found in the game
 * directory's tacz folder or one named pack, in check or export mode. The command thread resolves
 * the pack list and claims those paths in a shared set, so an overlapping job is refused. It then
 * queues the work on a single background thread. That worker loads the conversion rules, runs the
 * batch, and posts each pack's report and the final summary back to the server thread. Claimed
 * paths are released when the job ends, throws, or is never accepted.
 */
package com.tacz.guns.command.sub;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.tacz.guns.GunMod;
import com.tacz.guns.resource.convert.GunPackConversionBatch;
import com.tacz.guns.resource.convert.PackConversionRules;
import com.tacz.guns.resource.convert.UniversalPackConverter;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;

public final class UniversalConvertCommand {
    /**
     * Paths claimed by running or queued jobs. The command thread adds to this set and the worker
     * removes from it, so all access synchronizes on the set itself.
     */
    private static final Set<Path> ACTIVE = new HashSet<>();
    /**
     * One worker thread with a four-slot queue: while one job runs, four more can wait, and a
     * sixth submission is rejected and reported as busy. The thread is a daemon, so it does not
     * keep the JVM alive.
     */
    private static final ExecutorService WORKER = new ThreadPoolExecutor(
            1,
            1,
            0L,
            TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<>(4),
            runnable -> {
                var thread = new Thread(runnable, "tacz-pack-converter");
                thread.setDaemon(true);
                return thread;
            });

    private UniversalConvertCommand() {
    }

    public static LiteralArgumentBuilder<CommandSourceStack> get() {
        // Both all and a named pack accept a trailing check or export, and the bare forms behave
        // like check, so only the export forms pass export as true.
        return Commands.<CommandSourceStack>literal("universal")
                .then(Commands.<CommandSourceStack>literal("all")
                        .executes(context -> convert(context, false, true))
                        .then(Commands.<CommandSourceStack>literal("check")
                                .executes(context -> convert(context, false, true)))
                        .then(Commands.<CommandSourceStack>literal("export")
                                .executes(context -> convert(context, true, true))))
                .then(Commands.argument("pack", StringArgumentType.string())
                        .suggests((context, builder) -> {
                            // Suggests directories and .zip files in the tacz folder, escaped
                            // where needed and matched case-insensitively against the typed
                            // prefix; a listing error yields no suggestions.
                            var directory = FabricLoader.getInstance().getGameDir().resolve("tacz");
                            if (Files.isDirectory(directory)) {
                                try (var paths = Files.list(directory)) {
                                    paths.filter(path -> Files.isDirectory(path)
                                                    || path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".zip"))
                                            .map(path -> path.getFileName().toString())
                                            .map(StringArgumentType::escapeIfRequired)
                                            .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase()))
                                            .sorted()
                                            .forEach(builder::suggest);
                                } catch (IOException ignored) {
                                }
                            }
                            return builder.buildFuture();
                        })
                        .executes(context -> convert(context, false, false))
                        .then(Commands.<CommandSourceStack>literal("check")
                                .executes(context -> convert(context, false, false)))
                        .then(Commands.<CommandSourceStack>literal("export")
                                .executes(context -> convert(context, true, false))));
    }

    private static int convert(CommandContext<CommandSourceStack> context, boolean export, boolean all) {
        var source = context.getSource();
        var pack = all ? "all" : StringArgumentType.getString(context, "pack");
        List<Path> packs;
        try {
            var gamePath = FabricLoader.getInstance().getGameDir().resolve("tacz");
            // Any IO or runtime error from discovery or selection is reported with its message and
            // aborts before any path is claimed.
            packs = all ? GunPackConversionBatch.discover(gamePath) : List.of(GunPackConversionBatch.select(gamePath, pack));
            if (packs.isEmpty()) {
                source.sendFailure(message("batch_empty"));
                return 0;
            }
        } catch (IOException | RuntimeException e) {
            source.sendFailure(message("failed", e.getMessage()));
            return 0;
        }
        // Refused when any requested path is already claimed by another job, so this command never
        // runs two jobs on the same pack path at once.
        if (!acquire(packs)) {
            source.sendFailure(message("busy"));
            return 0;
        }

        var output = FabricLoader.getInstance().getGameDir().resolve("tacz-converted");
        // Maps each loaded mod id to its version string for the converter; lrtactical gets a fixed
        // version only when no loaded mod supplies one.
        var versions = new HashMap<String, String>();
        FabricLoader.getInstance().getAllMods().forEach(mod ->
                versions.put(mod.getMetadata().getId(), mod.getMetadata().getVersion().getFriendlyString()));
        versions.putIfAbsent("lrtactical", "0.3.0");
        var registries = source.getServer().reloadableRegistries().lookup();
        try {
            WORKER.execute(() -> {
                try {
                    // Rules are read from the config file on every job, so edits to the file apply
                    // to the next run.
                    var rules = PackConversionRules.load(
                            FabricLoader.getInstance().getConfigDir().resolve("tacz/gunpack-conversion-rules.json"));
                    var converter = new UniversalPackConverter(registries, versions, rules);
                    // Each outcome passed to the callback is handled on the worker thread:
                    // failures are logged with their stack trace, and chat output is posted to the
                    // server thread.
                    var summary = GunPackConversionBatch.convert(packs, converter, output, export, outcome -> {
                        if (outcome.failure() != null) {
                            GunMod.LOGGER.error("Gun pack conversion failed for {}", outcome.source(), outcome.failure());
                        }
                        source.getServer().execute(() -> report(source, outcome, export));
                    });
                    source.getServer().execute(() -> {
                        // A batch run sends totals, shown in yellow when any pack failed or was
                        // partial. A single-pack run only points at the reports folder, because
                        // its result arrives through the callback.
                        if (all) {
                            source.sendSuccess(() -> message(
                                    export ? "batch_exported" : "batch_checked",
                                    summary.total(),
                                    summary.complete(),
                                    summary.partial(),
                                    summary.skipped(),
                                    summary.failed(),
                                    "tacz-converted/"
                            ).withStyle(summary.failed() > 0 || summary.partial() > 0 ? ChatFormatting.YELLOW : ChatFormatting.GREEN), false);
                        } else {
                            source.sendSystemMessage(message(
                                    "reports_directory",
                                    "tacz-converted/"
                            ));
                        }
                        // When at least one pack converted completely or partially, a check run
                        // offers a clickable export command for the same target, and an export run
                        // shows the install hint.
                        if (summary.complete() + summary.partial() > 0) {
                            source.sendSystemMessage(export
                                    ? message("install_hint")
                                    : message("export_hint", suggestCommand("/tacz convert universal "
                                    + (all ? "all" : StringArgumentType.escapeIfRequired(pack)) + " export")));
                        }
                    });
                } catch (Exception e) {
                    // A failure outside the per-pack callback ends the whole job; it is logged and
                    // reported to the caller.
                    GunMod.LOGGER.error("Gun pack conversion job failed for {}", packs, e);
                    source.getServer().execute(() -> source.sendFailure(message("failed", e.getMessage())));
                } finally {
                    // Release runs in finally, so the claimed paths are freed even when the job
                    // throws.
                    release(packs);
                }
            });
        } catch (RejectedExecutionException ignored) {
            // A rejected job never runs the worker's finally, so the claim must be undone here.
            release(packs);
            source.sendFailure(message("busy"));
            return 0;
        }
        // Returns 1 as soon as the job is queued; conversion results arrive later as separate
        // messages.
        source.sendSystemMessage(all
                ? message(export ? "batch_export_queued" : "batch_queued", packs.size())
                : message(export ? "export_queued" : "queued", pack));
        return 1;
    }

    private static boolean acquire(List<Path> packs) {
        synchronized (ACTIVE) {
            // Claiming is all or nothing: a single active path refuses the whole list and adds
            // none of it.
            if (packs.stream().anyMatch(ACTIVE::contains)) {
                return false;
            }
            ACTIVE.addAll(packs);
            return true;
        }
    }

    private static void release(List<Path> packs) {
        synchronized (ACTIVE) {
            ACTIVE.removeAll(packs);
        }
    }

    /**
     * Classifies an outcome in priority order: thrown failure, then report errors, skipped,
     * partial, and otherwise full success. Missing item ids are noted afterwards for every outcome
     * that did not throw.
     */
    private static void report(CommandSourceStack source, GunPackConversionBatch.Outcome outcome, boolean export) {
        var name = outcome.source().getFileName().toString();
        if (outcome.failure() != null) {
            source.sendFailure(message("pack_failed", name, outcome.failure().getMessage()));
            return;
        }
        var result = outcome.result();
        var report = result.report();
        if (report.hasErrors()) {
            source.sendFailure(message(export ? "rejected" : "check_rejected", name));
        } else if (report.isSkipped()) {
            source.sendSystemMessage(message("skipped", name).withStyle(ChatFormatting.GRAY));
        } else if (report.isPartial()) {
            // Export messages show the written pack's location, while check messages show the
            // report's overlayFiles value instead.
            source.sendSuccess(() -> message(
                    export ? "partial_exported" : "partial_checked",
                    name,
                    export ? displayPath(result.packPath()) : report.overlayFiles,
                    report.skippedRecipes
            ).withStyle(ChatFormatting.YELLOW), false);
        } else {
            source.sendSuccess(() -> message(
                    export ? "exported" : "checked",
                    name,
                    export ? displayPath(result.packPath()) : report.overlayFiles
            ).withStyle(ChatFormatting.GREEN), false);
        }
        if (!report.missingItemIds.isEmpty()) {
            source.sendSystemMessage(message("deferred_items", name, report.missingItemIds.size()));
        }
    }

    private static String displayPath(Path path) {
        // Keeps only the file name of the pack path, prefixed with the output folder name.
        return "tacz-converted/" + path.getFileName();
    }

    private static MutableComponent message(
            String key,
            Object... arguments
    ) {
        // Each message gets the shared prefix, followed by a key under
        // message.tacz.converter.universal.
        return Component.translatable("message.tacz.pre")
                .append(Component.translatable("message.tacz.converter.universal." + key, arguments));
    }

    private static Component suggestCommand(String command) {
        // Clicking puts the command into the chat box without running it, so the player sends the
        // export themselves.
        return Component.literal(command).withStyle(style -> style
                .withColor(ChatFormatting.AQUA)
                .withUnderlined(true)
                .withClickEvent(new ClickEvent.SuggestCommand(command))
                .withHoverEvent(new HoverEvent.ShowText(Component.translatable(
                        "message.tacz.pack_compatibility.command.hover"))));
    }
}
