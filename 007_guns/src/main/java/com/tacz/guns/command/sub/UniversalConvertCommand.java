/*
 * Runs the `/tacz convert universal` subcommand, which checks or exports gun packs found under the
 * game directory's `tacz` folder. `get` builds the command tree, and every branch ends in
 * `convert`. `convert` resolves the input paths and claims them in the shared `ACTIVE` set. It
 * then queues one job on a single-threaded worker and returns at once. The job posts each pack's
 * outcome and a final summary back to the server thread through `report`, and its `finally` block
 * always releases the claimed paths. `message` and `suggestCommand` build the chat text.
 */
package com.tacz.guns.command.sub;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.tacz.guns.GunMod;
import com.tacz.guns.resource.convert.GunPackConversionBatch;
import com.tacz.guns.resource.convert.PackConversionPlan;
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
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;

public final class UniversalConvertCommand {
    /**
     * Paths held by a queued or running job. Every read and write synchronizes on this set because
     * the command thread and the worker thread both touch it.
     */
    private static final Set<Path> ACTIVE = new HashSet<>();
    /**
     * One worker thread with room for four waiting jobs. A fifth submission while that queue is
     * full throws `RejectedExecutionException`, which `convert` reports as busy.
     */
    private static final ExecutorService WORKER = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<>(4), task -> {
                Thread thread = new Thread(task, "tacz-pack-converter");
                // A daemon thread, so a job still running does not keep the JVM from exiting.
                thread.setDaemon(true);
                return thread;
            });

    private UniversalConvertCommand() {
    }

    public static LiteralArgumentBuilder<CommandSourceStack> get() {
        // Both the `all` branch and a single `pack` branch run a check when given no keyword or
        // `check`. Only the `export` literal passes `true` for export.
        return Commands.literal("universal")
                .then(Commands.literal("all")
                        .executes(context -> convert(context, false, true))
                        .then(Commands.literal("check").executes(context -> convert(context, false, true)))
                        .then(Commands.literal("export").executes(context -> convert(context, true, true))))
                .then(Commands.argument("pack", StringArgumentType.string())
                        .suggests((context, builder) -> {
                            // Suggests directories and `.zip` files directly under `tacz`. Names
                            // are escaped first, so the case-insensitive prefix match compares
                            // quoted forms as the user would type them.
                            Path root = FMLPaths.GAMEDIR.get().resolve("tacz");
                            if (Files.isDirectory(root)) {
                                try (Stream<Path> paths = Files.list(root)) {
                                    paths.filter(path -> Files.isDirectory(path)
                                                    || path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".zip"))
                                            .map(path -> StringArgumentType.escapeIfRequired(path.getFileName().toString()))
                                            .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase()))
                                            .sorted()
                                            .forEach(builder::suggest);
                                } catch (IOException ignored) {
                                }
                            }
                            // A listing `IOException` is ignored, so the user gets whatever
                            // suggestions were gathered, possibly none.
                            return builder.buildFuture();
                        })
                        .executes(context -> convert(context, false, false))
                        .then(Commands.literal("check").executes(context -> convert(context, false, false)))
                        .then(Commands.literal("export").executes(context -> convert(context, true, false))));
    }

    private static int convert(CommandContext<CommandSourceStack> context, boolean export, boolean all) {
        CommandSourceStack source = context.getSource();
        // In `all` mode the literal `"all"` stands in for the pack name in queued messages and in
        // the export hint.
        String name = all ? "all" : StringArgumentType.getString(context, "pack");
        List<Path> inputs;
        try {
            Path root = FMLPaths.GAMEDIR.get().resolve("tacz");
            inputs = all ? GunPackConversionBatch.discover(root)
                    : List.of(GunPackConversionBatch.select(root, name));
            if (inputs.isEmpty()) {
                source.sendFailure(message("batch_empty"));
                return 0;
            }
        } catch (IOException | RuntimeException exception) {
            // Covers both I/O errors from discovery and runtime errors from `select`, such as an
            // unknown pack name. The exception message goes to the user.
            source.sendFailure(message("failed", exception.getMessage()));
            return 0;
        }
        // Refuses the whole request if any input is already claimed by another job. This stops two
        // jobs from converting the same pack at once.
        if (!acquire(inputs)) {
            source.sendFailure(message("busy"));
            return 0;
        }

        Path output = FMLPaths.GAMEDIR.get().resolve("tacz-converted");
        // Mod versions and registry access are captured here on the command thread, before the job
        // runs on the worker.
        HashMap<String, String> versions = new HashMap<>();
        ModList.get().getMods().forEach(mod -> versions.put(mod.getModId(), mod.getVersion().toString()));
        RegistryAccess registries = source.registryAccess();
        try {
            WORKER.execute(() -> {
                try {
                    PackConversionRules rules = PackConversionRules.load(FMLPaths.CONFIGDIR.get()
                            .resolve("tacz/gunpack-conversion-rules.json"));
                    UniversalPackConverter converter = new UniversalPackConverter(registries, versions, rules);
                    // The outcome callback runs on the worker thread. Chat output is therefore
                    // handed to the server thread with `execute` rather than sent directly.
                    GunPackConversionBatch.Summary summary = GunPackConversionBatch.convert(inputs, converter,
                            output, export, outcome -> {
                                if (outcome.failure() != null) {
                                    GunMod.LOGGER.error("Gun pack conversion failed for {}",
                                            outcome.source(), outcome.failure());
                                }
                                source.getServer().execute(() -> report(source, outcome, export));
                            });
                    // Posted after all the per-pack outcome callbacks. The summary therefore
                    // follows the individual pack reports.
                    source.getServer().execute(() -> {
                        if (all) {
                            source.sendSuccess(() -> message(export ? "batch_exported" : "batch_checked",
                                    summary.total(), summary.complete(), summary.partial(), summary.skipped(),
                                            summary.failed(), "tacz-converted/")
                                    .withStyle(summary.failed() > 0 || summary.partial() > 0
                                            ? ChatFormatting.YELLOW : ChatFormatting.GREEN), false);
                        } else {
                            // A single pack already got its own result line from `report`, so only
                            // the reports folder is named here.
                            source.sendSystemMessage(message("reports_directory", "tacz-converted/"));
                        }
                        // The hint appears only if at least one pack was complete or partial.
                        // After an export it gives install guidance; after a check it offers the
                        // matching export command.
                        if (summary.complete() + summary.partial() > 0) {
                            source.sendSystemMessage(export ? message("install_hint")
                                : message("export_hint",
                                    suggestCommand("/tacz convert universal "
                                        + (all ? "all" : StringArgumentType.escapeIfRequired(name)) + " export")));
                        }
                    });
                } catch (Exception exception) {
                    // Catches errors outside the per-pack outcomes, such as a failure to load the
                    // rules file.
                    GunMod.LOGGER.error("Gun pack conversion job failed for {}", inputs, exception);
                    source.getServer().execute(() -> source.sendFailure(message("failed", exception.getMessage())));
                } finally {
                    // Runs on success and on failure alike, so the paths become available to later
                    // commands.
                    release(inputs);
                }
            });
        } catch (RejectedExecutionException exception) {
            // The job never started, so its `finally` block will not run. The paths must be
            // released here.
            release(inputs);
            source.sendFailure(message("busy"));
            return 0;
        }
        source.sendSystemMessage(all
                ? message(export ? "batch_export_queued" : "batch_queued", inputs.size())
                : message(export ? "export_queued" : "queued", name));
        // Returns 1 once the job is queued, not when it finishes. Results arrive later as separate
        // messages.
        return 1;
    }

    /**
     * All or nothing: if any input is taken, nothing is added. For example, with `a.zip` active, a
     * request for `[a.zip, b]` returns `false` and leaves `b` unclaimed.
     */
    private static boolean acquire(List<Path> inputs) {
        synchronized (ACTIVE) {
            if (inputs.stream().anyMatch(ACTIVE::contains)) {
                return false;
            }
            ACTIVE.addAll(inputs);
            return true;
        }
    }

    private static void release(List<Path> inputs) {
        synchronized (ACTIVE) {
            ACTIVE.removeAll(inputs);
        }
    }

    private static void report(CommandSourceStack source, GunPackConversionBatch.Outcome outcome,
                               boolean export) {
        String name = outcome.source().getFileName().toString();
        // A failed pack returns early, so no missing-item line is sent for it.
        if (outcome.failure() != null) {
            source.sendFailure(message("pack_failed", name, outcome.failure().getMessage()));
            return;
        }
        UniversalPackConverter.Result result = outcome.result();
        PackConversionPlan report = result.report();
        // Order matters. Errors outrank skipped, and skipped outranks partial. Only a report with
        // none of these counts as a full success.
        if (report.hasErrors()) {
            source.sendFailure(message(export ? "rejected" : "check_rejected", name));
        } else if (report.isSkipped()) {
            source.sendSystemMessage(message("skipped", name).withStyle(ChatFormatting.GRAY));
        } else if (report.isPartial()) {
            // After an export the message shows the written pack path. After a check it shows
            // `report.overlayFiles` in that position instead.
            source.sendSuccess(() -> message(export ? "partial_exported" : "partial_checked", name,
                    export ? displayPath(result.packPath()) : report.overlayFiles,
                    report.skippedRecipes).withStyle(ChatFormatting.YELLOW), false);
        } else {
            source.sendSuccess(() -> message(export ? "exported" : "checked", name,
                    export ? displayPath(result.packPath()) : report.overlayFiles)
                    .withStyle(ChatFormatting.GREEN), false);
        }
        // Sent in addition to the status line whenever item ids were missing, whatever the status.
        if (!report.missingItemIds.isEmpty()) {
            source.sendSystemMessage(message("deferred_items", name, report.missingItemIds.size()));
        }
    }

    private static String displayPath(Path path) {
        // Only the file name is kept, shown under the fixed `tacz-converted/` folder that
        // `convert` writes to.
        return "tacz-converted/" + path.getFileName();
    }

    private static MutableComponent message(String key, Object... arguments) {
        // Every message begins with the shared `message.tacz.pre` prefix, followed by a key under
        // `message.tacz.converter.universal`.
        return Component.translatable("message.tacz.pre")
                .append(Component.translatable("message.tacz.converter.universal." + key, arguments));
    }

    private static Component suggestCommand(String command) {
        // Clicking the text puts the command into the chat box without running it.
        return Component.literal(command).withStyle(style -> style
                .withColor(ChatFormatting.AQUA)
                .withUnderlined(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, command))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        Component.translatable("message.tacz.pack_compatibility.command.hover"))));
    }
}
