// Stand-in for Minecraft's ServerLevel (host not available here): one dimension of the integrated server, ticked by it; particles and break progress are dropped.
package net.minecraft.server.level;

import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;

public class ServerLevel extends Level {
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    /** A flat dimension: {@code layers[i]} is the generated state at y = minY + i, air above. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, BlockState[] layers) {
        super(server, dimension, type, layers);
    }

    @Override public MinecraftServer getServer() { return store.server(); }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public boolean isPositionEntityTicking(BlockPos pos) { return true; }

    public void tick(BooleanSupplier haveTime) {
        tickWorld(this);
        chunkSource.purge(getGameTime());
    }

    public void addNewPlayer(ServerPlayer player) { addFreshEntity(player); }

    public void addRespawnedPlayer(ServerPlayer player) { addFreshEntity(player); }

    public void addDuringTeleport(Entity entity) { addFreshEntity(entity); }

    /** Takes the player out of this level; a move to another dimension leaves it alive. */
    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        unlink(player);
        if (reason != Entity.RemovalReason.CHANGED_DIMENSION) player.remove(reason);
    }

    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                        double xDist, double yDist, double zDist, double speed) {
        return 0;
    }

    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {}
}
