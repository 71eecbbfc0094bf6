// Stand-in for NeoForge's DeferredHolder (host not available here): a registry entry looked up by id once it is registered.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        if (value == null) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(key.registry());
            value = (T) (registry == null ? null : registry.getOptional(key.location()).orElse(null));
            if (value == null) throw new NullPointerException("Trying to access unbound value: " + key);
        }
        return value;
    }
}
