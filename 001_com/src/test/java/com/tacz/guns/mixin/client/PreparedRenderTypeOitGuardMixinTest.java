/*
 * Checks which OIT draws of prepared render types get through to the render pass. A type named
 * tacz_guard_test that has no OIT pipelines is skipped, and only one warning goes to standard
 * error across two separately prepared copies of it. A type that has OIT pipelines is drawn into
 * the pass. A type named entity_other that has no OIT pipelines reaches the game's own draw and
 * throws.
 */
package com.tacz.guns.mixin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mojang.renderpearl.api.commands.RenderPass;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.oit.OitStage;
import net.minecraft.client.renderer.rendertype.PreparedRenderType;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

/** The OIT guard, applied to the prepared render types the game makes, runs before each of their OIT draws. */
class PreparedRenderTypeOitGuardMixinTest {
    /**
     * All draws share this one ExecuteInfo, so the drawn list can be compared with List.of(INFO)
     * by equality.
     */
    private static final StagedVertexBuffer.ExecuteInfo INFO = new StagedVertexBuffer.ExecuteInfo(0, 4);

    /**
     * Builds a translucent entity type with one texture and upload sorting, then prepares it. OIT
     * pipelines are set only when withOit is true, and that flag decides whether the guard lets
     * the OIT draw through.
     */
    private static PreparedRenderType prepared(String name, boolean withOit) {
        RenderSetup.RenderSetupBuilder setup = RenderSetup.builder(RenderPipelines.ENTITY_TRANSLUCENT)
                .withTexture("Sampler0", Identifier.parse("tacz:textures/test.png")).sortOnUpload();
        if (withOit) setup.setOitPipelines(RenderPipelines.OIT_ENTITY);
        return RenderType.create(name, setup.createRenderSetup()).prepare();
    }

    @Test
    void aTaczTypeWithoutOitPipelinesIsSkippedAndWarnedAboutOnceWhileOthersAreDrawn() {
        RenderPass pass = new RenderPass("main", null, null);
        // The real stream is saved so that the finally block restores it even if a draw throws;
        // meanwhile the warning is read from the captured buffer.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            // These two calls prepare two separate objects with the same name, yet the check below
            // expects exactly one warning.
            prepared("tacz_guard_test", false).drawFromBufferOit(INFO, OitStage.ACCUMULATE, pass);
            prepared("tacz_guard_test", false).drawFromBufferOit(INFO, OitStage.ACCUMULATE, pass);
            prepared("tacz_guard_with_oit", true).drawFromBufferOit(INFO, OitStage.ACCUMULATE, pass);
        } finally {
            System.setErr(err);
        }
        // A split limit of -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences even when the message ends the log. For example, one occurrence
        // gives two pieces, which counts as 1. The whole log doubles as the failure message.
        assertEquals(1, log.toString().split("tacz_guard_test has no OIT pipelines", -1).length - 1, log.toString());
        // Only the type that has OIT pipelines reached the pass.
        assertEquals(List.of(INFO), pass.drawn());
        // Another mod's type without OIT pipelines goes on to the game's draw, which fails as in the game.
        assertThrows(IllegalStateException.class, () -> prepared("entity_other", false).drawFromBufferOit(INFO, OitStage.ACCUMULATE, pass));
    }
}
