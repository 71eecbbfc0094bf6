// Stand-in for Minecraft's HolderLookup (host not available here): registry views passed to save/load code.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {}

    interface RegistryLookup<T> extends HolderGetter<T> {}
}
