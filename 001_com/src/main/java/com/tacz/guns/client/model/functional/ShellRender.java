package com.tacz.guns.client.model.functional;

/** Shell ejection of a drawn gun; {@link #isSelf} marks the local player's own gun while it is drawn. */
public final class ShellRender {
    public static boolean isSelf;

    private ShellRender() {
    }
}
