/*
 * Adds a "universal" subcommand that converts gun packs found in the game directory's tacz folder,
 * either every discovered pack or one named pack, in check or export mode. The command thread
 * picks the input paths, reserves them in a shared set, and passes the job to one background
 * worker. The worker loads conversion rules, runs the batch, and sends each pack's outcome back to
 * the server thread as chat messages. A reservation is released when the job ends or right away if
 * the worker refuses it, so no pack is in two jobs at once.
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
import java.util.Map;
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
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;

public final class UniversalConvertCommand {
    // Pack paths currently queued or being converted; guarded by synchronizing on the set itself
    private static final Set<Path> ACTIVE = new HashSet<>();
    // Single daemon worker with a small bounded queue; extra jobs are rejected instead of piling up
    private static final ExecutorService WORKER = new ThreadPoolExecutor(
            1, 1, 0L, TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<>(4),
            runnable -> {
                Thread thread = new Thread(runnable, "tacz-pack-converter");
                // A daemon thread does not keep the JVM alive, so a conversion still running does
                // not block shutdown.
                thread.setDaemon(true);
                return thread;
            }
    );

    private UniversalConvertCommand() {}

    public static LiteralArgumentBuilder<CommandSourceStack> get() {
        // The bare form and the "check" form both pass export=false, so they behave the same; only
        // "export" passes true.
        return Commands.literal("universal")
                .then(Commands.literal("all")
                        .executes(context -> convert(context, false, true))
                        .then(Commands.literal("check")
                                .executes(context -> convert(context, false, true)))
                        .then(Commands.literal("export")
                                .executes(context -> convert(context, true, true))))
                .then(Commands.argument("pack", StringArgumentType.string())
                        .suggests((context, builder) -> {
                            // Suggests folders and .zip files directly inside the tacz folder.
                            // Names are escaped first so quoted names still work as the string
                            // argument. The typed prefix is matched without regard to case, and an
                            // I/O error just gives no suggestions.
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
                            // If the folder is missing, the builder is returned with nothing
                            // added, which gives an empty suggestion list.
                            return builder.buildFuture();
                        })
                        .executes(context -> convert(context, false, false))
                        .then(Commands.literal("check")
                                .executes(context -> convert(context, false, false)))
                        .then(Commands.literal("export")
                                .executes(context -> convert(context, true, false))));
    }

    /**
     * Returns 1 once the job is queued and 0 if it was refused, so the return value does not mean
     * the conversion succeeded. Results arrive later as chat messages.
     */
    private static int convert(CommandContext<CommandSourceStack> context, boolean export, boolean all) {
        CommandSourceStack source = context.getSource();
        String name = all ? "all" : StringArgumentType.getString(context, "pack");
        List<Path> inputs;
        try {
            Path root = FMLPaths.GAMEDIR.get().resolve("tacz");
            // Any IOException or RuntimeException from finding or selecting packs is shown with
            // its message, and the command returns 0 before anything is reserved.
            inputs = all ? GunPackConversionBatch.discover(root) : List.of(GunPackConversionBatch.select(root, name));
            if (inputs.isEmpty()) {
                source.sendFailure(Component.translatable("message.tacz.converter.universal.batch_empty"));
                return 0;
            }
        } catch (IOException | RuntimeException exception) {
            source.sendFailure(Component.translatable("message.tacz.converter.universal.failed", exception.getMessage()));
            return 0;
        }
        // Refused if any input is already reserved. For example, "all" fails as busy while a
        // one-pack job for one of those packs is still pending.
        if (!acquire(inputs)) {
            source.sendFailure(Component.translatable("message.tacz.converter.universal.busy"));
            return 0;
        }

        // Mod versions and the registry access are read here on the calling thread and captured by
        // the job, not read from the worker.
        Path output = FMLPaths.GAMEDIR.get().resolve("tacz-converted");
        Map<String, String> versions = new HashMap<>();
        ModList.get().getMods().forEach(mod -> versions.put(mod.getModId(), mod.getVersion().toString()));
        RegistryAccess registries = source.registryAccess();

        try {
            WORKER.execute(() -> {
                try {
                    // The rules file is read again at the start of every job.
                    PackConversionRules rules = PackConversionRules.load(
                            FMLPaths.CONFIGDIR.get().resolve("tacz/gunpack-conversion-rules.json")
                    );
                    UniversalPackConverter converter = new UniversalPackConverter(registries, versions, rules);
                    GunPackConversionBatch.Summary summary = GunPackConversionBatch.convert(
                            inputs, converter, output, export, outcome -> {
                                if (outcome.failure() != null) {
                                    GunMod.LOGGER.error("Gun pack conversion failed for {}", outcome.source(), outcome.failure());
                                }
                                // The outcome callback runs on the worker thread, so each chat
                                // reply is scheduled on the server thread instead of being sent
                                // directly.
                                source.getServer().execute(() -> report(source, outcome, export));
                            });
                    // Only batch runs get a summary line; a one-pack run relies on its single
                    // outcome report. The line is yellow if any pack was partial or failed, and
                    // green otherwise.
                    if (all) {
                        source.getServer().execute(() -> source.sendSuccess(() -> Component.translatable(
                                export ? "message.tacz.converter.universal.batch_exported"
                                        : "message.tacz.converter.universal.batch_checked",
                                summary.total(), summary.complete(), summary.partial(), summary.failed(), output.toString()
                        ).withStyle(summary.failed() > 0 || summary.partial() > 0 ? ChatFormatting.YELLOW : ChatFormatting.GREEN), false));
                    }
                } catch (Exception exception) {
                    // This also catches failures from loading the rules or building the converter,
                    // which happen before any pack is processed.
                    GunMod.LOGGER.error("Gun pack conversion job failed for {}", inputs, exception);
                    source.getServer().execute(() -> source.sendFailure(
                            Component.translatable("message.tacz.converter.universal.failed", exception.getMessage())
                    ));
                } finally {
                    // Runs on success and on failure alike, so a failed job does not leave its
                    // packs reserved.
                    release(inputs);
                }
            });
        } catch (RejectedExecutionException exception) {
            // The executor refuses the job when its one thread is busy and four jobs are already
            // waiting. The job never runs, so its finally block never releases the paths, and they
            // must be released here.
            release(inputs);
            source.sendFailure(Component.translatable("message.tacz.converter.universal.busy"));
            return 0;
        }
        // Sent right away, before the worker has done anything.
        source.sendSystemMessage(all
                ? Component.translatable("message.tacz.converter.universal.batch_queued", inputs.size())
                : Component.translatable("message.tacz.converter.universal.queued", name));
        return 1;
    }

    /**
     * The check and the insert happen under the same lock, so two commands cannot both see the
     * paths as free. The reservation is all or nothing: nothing is added if any path is taken.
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

    /**
     * A thrown failure ends the report early with the pack's file name. Otherwise the message is
     * chosen in order: rejected if the plan has errors, then partial, then full success.
     */
    private static void report(CommandSourceStack source, GunPackConversionBatch.Outcome outcome, boolean export) {
        if (outcome.failure() != null) {
            source.sendFailure(Component.translatable(
                    "message.tacz.converter.universal.failed",
                    outcome.source().getFileName() + ": " + outcome.failure().getMessage()));
            return;
        }
        UniversalPackConverter.Result result = outcome.result();
        PackConversionPlan report = result.report();
        if (report.hasErrors()) {
            source.sendFailure(Component.translatable(
                    "message.tacz.converter.universal.rejected",
                    result.reportPath().toString()));
            // Shows at most three diagnostics with "error" severity in chat; the full list is in
            // the report file named above.
            report.diagnostics.stream().filter(d -> d.severity().equals("error")).limit(3)
                    .forEach(d -> source.sendSystemMessage(Component.literal(
                            d.file() + " " + d.path() + " [" + d.code() + "] " + d.message())));
        } else if (report.isPartial()) {
            source.sendSuccess(() -> Component.translatable(
                    export
                            ? "message.tacz.converter.universal.partial_exported"
                            : "message.tacz.converter.universal.partial_checked",
                    export ? result.packPath().toString() : result.reportPath().toString(),
                    report.skippedRecipes,
                    result.reportPath().toString()).withStyle(ChatFormatting.YELLOW), false);
        } else {
            source.sendSuccess(() -> Component.translatable(
                    export ? "message.tacz.converter.universal.exported" : "message.tacz.converter.universal.checked",
                    export ? result.packPath().toString() : result.reportPath().toString(),
                    report.overlayFiles), false);
        }
        // Runs after every branch except a thrown failure, including a rejected plan.
        if (!report.missingItemIds.isEmpty()) {
            source.sendSystemMessage(Component.translatable(
                    "message.tacz.converter.universal.deferred_items",
                    report.missingItemIds.size()));
        }
    }
}
