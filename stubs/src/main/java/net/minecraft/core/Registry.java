// Stand-in for Minecraft's Registry (host not available here): values keyed by id, numbered in order of registration.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byKey = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private final List<T> byId = new ArrayList<>();

    /** defaultKey: the entry unknown ids fall back to (air for blocks and items), or null. */
    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        // Registration works at any time in this stub, where the game's registries refuse new
        // entries once frozen after startup.
        if (registry.byKey.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        registry.byKey.put(id, value);
        registry.keys.put(value, id);
        registry.ids.put(value, registry.byId.size());
        registry.byId.add(value);
        return value;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public ResourceLocation getKey(T value) {
        ResourceLocation id = keys.get(value);
        return id != null ? id : defaultKey;
    }

    public T get(ResourceLocation id) {
        T value = id == null ? null : byKey.get(id);
        return value != null || defaultKey == null ? value : byKey.get(defaultKey);
    }

    public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(byKey.get(id)); }
    public boolean containsKey(ResourceLocation id) { return byKey.containsKey(id); }
    @Override public Iterator<T> iterator() { return byId.iterator(); }

    public HolderLookup.RegistryLookup<T> asLookup() {
        return k -> Optional.ofNullable(byKey.get(k.location())).map(v -> new Holder.Reference<>(k, v));
    }
}
