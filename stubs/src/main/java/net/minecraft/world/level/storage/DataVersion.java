// Stand-in for Minecraft's DataVersion (host not available here): the number saved data is stamped with.
package net.minecraft.world.level.storage;

public class DataVersion {
    private final int version;

    public DataVersion(int version) { this.version = version; }

    public int getVersion() { return version; }
}
