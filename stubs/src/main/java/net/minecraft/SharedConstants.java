// Stand-in for Minecraft's SharedConstants (host not available here): the game version, 1.21.1.
package net.minecraft;

import net.minecraft.world.level.storage.DataVersion;

public final class SharedConstants {
    private static final WorldVersion VERSION = () -> new DataVersion(3955);

    public static WorldVersion getCurrentVersion() { return VERSION; }
}
