// Stand-in for Minecraft's KeyMapping (host not available here): a named, rebindable key in a category.
package net.minecraft.client;

public class KeyMapping {
    public KeyMapping(String name, int defaultKey, String category) {
    }
}
