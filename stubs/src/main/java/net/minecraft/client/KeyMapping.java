// Stand-in for Minecraft's KeyMapping (host not available here): a named, rebindable key in a category.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private final int defaultKey;
    private final String category;

    public KeyMapping(String name, int defaultKey, String category) {
        this.name = name;
        this.defaultKey = defaultKey;
        this.category = category;
    }

    @Override
    public String toString() { return name + " (" + category + ", key " + defaultKey + ")"; }
}
