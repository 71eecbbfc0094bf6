// Stand-in for Minecraft's Holder (host not available here): a handle to a registry value.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {}

    record Direct<T>(T value) implements Holder<T> {}

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }
}
