/*
 * Carries a render outcome status and a selectedLod flag; the shared PENDING and UNSUPPORTED
 * constants both set the flag false.
 */
package com.tacz.guns.client.renderer.item;

public record StaticGunRenderResult(Status status, boolean selectedLod) {
    public enum Status {
        SUBMITTED,
        PENDING,
        UNSUPPORTED
    }

    public static final StaticGunRenderResult PENDING = new StaticGunRenderResult(Status.PENDING, false);
    public static final StaticGunRenderResult UNSUPPORTED = new StaticGunRenderResult(Status.UNSUPPORTED, false);

    /**
     * True only for SUBMITTED.
     */
    public boolean submitted() {
        return status == Status.SUBMITTED;
    }
}
