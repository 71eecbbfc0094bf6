/*
 * Holds one client key mapping, defaulting to the R key, in the "key.categories.prisato" category.
 */
package com.prisato.client;

import net.minecraft.client.KeyMapping;
import org.lwjgl.glfw.GLFW;

/** Client keybindings. */
public final class RtsKeys {

    public static final KeyMapping TOGGLE = new KeyMapping(
            "key.prisato.rts_mode",
            GLFW.GLFW_KEY_R,
            "key.categories.prisato");

    /**
     * Private, so the class is never instantiated.
     */
    private RtsKeys() {
    }
}
