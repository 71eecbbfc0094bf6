// Stand-in for Minecraft's WorldVersion (host not available here): the running game's version data.
package net.minecraft;

import net.minecraft.world.level.storage.DataVersion;

public interface WorldVersion {
    DataVersion getDataVersion();
}
