// Stand-in for Minecraft's RegistryAccess (host not available here): the registries live in BuiltInRegistries.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {};
}
