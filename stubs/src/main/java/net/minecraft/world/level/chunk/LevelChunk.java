// Stand-in for Minecraft's LevelChunk (host not available here): every chunk counts as loaded, so this is just its position.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk {
    public LevelChunk(Level level, ChunkPos pos) {
    }
}
