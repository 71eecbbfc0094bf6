// Stand-in for Minecraft's TagLoader (host not available here): tag members read from data/<ns>/tags/<registry>/<path>.json on the classpath.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StandInJson;

public final class TagLoader {
    private static final Map<TagKey<?>, Set<ResourceLocation>> CACHE = new ConcurrentHashMap<>();

    public static boolean contains(TagKey<?> tag, ResourceLocation id) { return ids(tag).contains(id); }

    /** The ids of every entry in the tag, nested tags included; an unknown tag is empty. */
    public static Set<ResourceLocation> ids(TagKey<?> tag) {
        Set<ResourceLocation> ids = CACHE.get(tag);
        if (ids == null) {
            ids = Collections.unmodifiableSet(load(tag.registry().location().getPath(), tag.location(), new LinkedHashSet<>()));
            CACHE.put(tag, ids);
        }
        return ids;
    }

    private static Set<ResourceLocation> load(String dir, ResourceLocation tag, Set<ResourceLocation> seen) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        if (!seen.add(tag)) return out;
        String path = tag.getNamespace() + "/tags/" + dir + "/" + tag.getPath() + ".json";
        try {
            for (URL url : Collections.list(TagLoader.class.getClassLoader().getResources("data/" + path))) {
                // The replace and required fields are not read: every file found is merged and
                // missing entries pass silently, whereas in Minecraft replace drops earlier files
                // and a missing required entry fails the tag.
                for (JsonElement v : new StandInJson.Resource(path, url).json().getAsJsonObject().getAsJsonArray("values")) {
                    String s = (v.isJsonObject() ? v.getAsJsonObject().get("id") : v).getAsString();
                    if (s.startsWith("#")) out.addAll(load(dir, ResourceLocation.parse(s.substring(1)), seen));
                    else out.add(ResourceLocation.parse(s));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }
}
