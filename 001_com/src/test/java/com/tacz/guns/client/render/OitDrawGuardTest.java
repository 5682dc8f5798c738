package com.tacz.guns.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.PreparedRenderType;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class OitDrawGuardTest {
    private static PreparedRenderType prepared(String name, boolean withOit) {
        RenderSetup.RenderSetupBuilder setup = RenderSetup.builder(RenderPipelines.ENTITY_TRANSLUCENT)
                .withTexture("Sampler0", Identifier.parse("tacz:textures/test.png")).sortOnUpload();
        if (withOit) setup.setOitPipelines(RenderPipelines.OIT_ENTITY);
        return RenderType.create(name, setup.createRenderSetup()).prepare();
    }

    /** Runs the guard as the OIT draw hook does, returning whether it skipped and what it logged. */
    private static String logged(Runnable draws) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            draws.run();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }

    @Test
    void taczTypeWithoutOitPipelinesIsSkippedAndWarnedAboutOnce() {
        PreparedRenderType type = prepared("tacz_guard_test", false);
        boolean[] skipped = new boolean[2];
        String log = logged(() -> {
            skipped[0] = OitDrawGuard.skip(type);
            skipped[1] = OitDrawGuard.skip(type);
        });
        assertTrue(skipped[0] && skipped[1]);
        assertEquals(1, log.split("tacz_guard_test has no OIT pipelines", -1).length - 1, log);
    }

    @Test
    void otherDrawsGoAhead() {
        String log = logged(() -> {
            assertFalse(OitDrawGuard.skip(prepared("tacz_guard_with_oit", true)));
            assertFalse(OitDrawGuard.skip(prepared("entity_translucent_other", false)));
        });
        assertEquals("", log);
    }
}
