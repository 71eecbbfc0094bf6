// Stand-in for Minecraft's InputConstants (host not available here): GLFW key codes, and the keys the console holds down.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    public static final int KEY_1 = GLFW.GLFW_KEY_1, KEY_9 = GLFW.GLFW_KEY_9;
    public static final int KEY_B = GLFW.GLFW_KEY_B, KEY_C = GLFW.GLFW_KEY_C, KEY_F = GLFW.GLFW_KEY_F, KEY_G = GLFW.GLFW_KEY_G;
    public static final int KEY_H = GLFW.GLFW_KEY_H, KEY_I = GLFW.GLFW_KEY_I, KEY_J = GLFW.GLFW_KEY_J, KEY_K = GLFW.GLFW_KEY_K;
    public static final int KEY_L = GLFW.GLFW_KEY_L, KEY_M = GLFW.GLFW_KEY_M, KEY_N = GLFW.GLFW_KEY_N, KEY_O = GLFW.GLFW_KEY_O;
    public static final int KEY_P = GLFW.GLFW_KEY_P, KEY_R = GLFW.GLFW_KEY_R, KEY_T = GLFW.GLFW_KEY_T, KEY_U = GLFW.GLFW_KEY_U;
    public static final int KEY_V = GLFW.GLFW_KEY_V, KEY_X = GLFW.GLFW_KEY_X, KEY_Y = GLFW.GLFW_KEY_Y, KEY_Z = GLFW.GLFW_KEY_Z;
    public static final int KEY_COMMA = GLFW.GLFW_KEY_COMMA, KEY_PERIOD = GLFW.GLFW_KEY_PERIOD;
    public static final int KEY_LBRACKET = GLFW.GLFW_KEY_LEFT_BRACKET, KEY_RBRACKET = GLFW.GLFW_KEY_RIGHT_BRACKET;
    public static final int KEY_ESCAPE = GLFW.GLFW_KEY_ESCAPE, KEY_RETURN = GLFW.GLFW_KEY_ENTER, KEY_TAB = GLFW.GLFW_KEY_TAB;
    public static final int KEY_BACKSPACE = GLFW.GLFW_KEY_BACKSPACE, KEY_DELETE = GLFW.GLFW_KEY_DELETE;
    public static final int KEY_HOME = GLFW.GLFW_KEY_HOME, KEY_END = GLFW.GLFW_KEY_END;
    public static final int KEY_PAGEUP = GLFW.GLFW_KEY_PAGE_UP, KEY_PAGEDOWN = GLFW.GLFW_KEY_PAGE_DOWN;
    public static final int KEY_NUMPADENTER = GLFW.GLFW_KEY_KP_ENTER;

    /** Stand-in: the keys held down now (the console presses them). */
    public static final Set<Integer> DOWN = new HashSet<>();

    /** Stand-in: GLFW key names the console accepts besides single characters. */
    private static final Map<String, Integer> NAMES = Map.ofEntries(
            Map.entry("ESCAPE", GLFW.GLFW_KEY_ESCAPE), Map.entry("ESC", GLFW.GLFW_KEY_ESCAPE),
            Map.entry("ENTER", GLFW.GLFW_KEY_ENTER), Map.entry("RETURN", GLFW.GLFW_KEY_ENTER),
            Map.entry("KP_ENTER", GLFW.GLFW_KEY_KP_ENTER), Map.entry("TAB", GLFW.GLFW_KEY_TAB),
            Map.entry("BACKSPACE", GLFW.GLFW_KEY_BACKSPACE), Map.entry("DELETE", GLFW.GLFW_KEY_DELETE),
            Map.entry("SPACE", GLFW.GLFW_KEY_SPACE),
            Map.entry("HOME", GLFW.GLFW_KEY_HOME), Map.entry("END", GLFW.GLFW_KEY_END),
            Map.entry("PAGE_UP", GLFW.GLFW_KEY_PAGE_UP), Map.entry("PAGE_DOWN", GLFW.GLFW_KEY_PAGE_DOWN),
            Map.entry("LEFT", GLFW.GLFW_KEY_LEFT), Map.entry("RIGHT", GLFW.GLFW_KEY_RIGHT),
            Map.entry("UP", GLFW.GLFW_KEY_UP), Map.entry("DOWN", GLFW.GLFW_KEY_DOWN),
            Map.entry("LEFT_SHIFT", GLFW.GLFW_KEY_LEFT_SHIFT), Map.entry("RIGHT_SHIFT", GLFW.GLFW_KEY_RIGHT_SHIFT),
            Map.entry("LEFT_CONTROL", GLFW.GLFW_KEY_LEFT_CONTROL), Map.entry("RIGHT_CONTROL", GLFW.GLFW_KEY_RIGHT_CONTROL),
            Map.entry("LEFT_ALT", GLFW.GLFW_KEY_LEFT_ALT), Map.entry("RIGHT_ALT", GLFW.GLFW_KEY_RIGHT_ALT),
            Map.entry("COMMA", GLFW.GLFW_KEY_COMMA), Map.entry("PERIOD", GLFW.GLFW_KEY_PERIOD),
            Map.entry("LEFT_BRACKET", GLFW.GLFW_KEY_LEFT_BRACKET), Map.entry("RIGHT_BRACKET", GLFW.GLFW_KEY_RIGHT_BRACKET));

    /**
     * Ignores the window and answers only from DOWN, unlike Minecraft, which asks GLFW for the
     * key's current state in that window.
     */
    public static boolean isKeyDown(long window, int key) { return DOWN.contains(key); }

    /** Stand-in: a GLFW key code by its name without GLFW_KEY_ (R, ESCAPE, PAGE_UP, 1, [ ...); -1 if unknown. */
    public static int keyByName(String name) {
        String n = name.toUpperCase(Locale.ROOT);
        if (NAMES.containsKey(n)) return NAMES.get(n);
        // printable keys: GLFW uses the US-layout character's code
        return n.length() == 1 && n.charAt(0) >= 32 && n.charAt(0) <= 96 ? n.charAt(0) : -1;
    }
}
