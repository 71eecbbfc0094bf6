// Stand-in for Minecraft's EntityDataSerializers (host not available here): the serializer constants the mod defines synced values with.
package net.minecraft.network.syncher;

import java.util.Optional;
import net.minecraft.core.BlockPos;

public class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Optional<BlockPos>> OPTIONAL_BLOCK_POS = new EntityDataSerializer<>() {};
}
