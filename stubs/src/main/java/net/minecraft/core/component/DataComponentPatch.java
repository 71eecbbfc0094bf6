// Stand-in for Minecraft's DataComponentPatch (host not available here): item stacks keep no components, so every patch is empty.
package net.minecraft.core.component;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch();

    private DataComponentPatch() {}

    /**
     * Always true here, unlike Minecraft, where a patch that holds changes is not empty.
     */
    public boolean isEmpty() { return true; }
}
