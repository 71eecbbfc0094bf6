// Stand-in for Minecraft's ClientLevel (host not available here): a client-side view of the server level's own blocks and entities, no second copy.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ServerLevel shared) {
        super(shared, true);
    }

    /** Only the server adds entities to the world. */
    @Override
    public boolean addFreshEntity(Entity entity) { return false; }
}
