// Stand-in for Minecraft's Language (host not available here): en_us, merged from every assets/*/lang/en_us.json on the classpath.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.util.StandInJson;

public class Language {
    private static Language instance;
    private final Map<String, String> table = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            for (StandInJson.Resource r : StandInJson.find("assets", "[a-z0-9_.\\-]+/lang/en_us\\.json"))
                if (r.json() instanceof Map<?, ?> m)
                    m.forEach((k, v) -> instance.table.put(String.valueOf(k), String.valueOf(v)));
        }
        return instance;
    }

    public String getOrDefault(String key) { return table.getOrDefault(key, key); }
}
