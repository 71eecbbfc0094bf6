// Stand-in for Minecraft's EntityDataSerializer (host not available here): the value type of a synced entity value (client and server share the entity here, so nothing is encoded).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
