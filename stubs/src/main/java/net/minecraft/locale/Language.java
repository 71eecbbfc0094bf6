// Stand-in for Minecraft's Language (host not available here): en_us, merged from every assets/*/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.util.StandInJson;

public class Language {
    private static Language instance;
    private final Map<String, String> table = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            // Values are stored as written; the game's loader rewrites %d and %f to %s.
            for (StandInJson.Resource r : StandInJson.find("assets", "[a-z0-9_.\\-]+/lang/en_us\\.json"))
                if (r.json() instanceof JsonObject m)
                    m.entrySet().forEach(e -> instance.table.put(e.getKey(), e.getValue().getAsString()));
        }
        return instance;
    }

    public String getOrDefault(String key) { return table.getOrDefault(key, key); }
}
