// Stand-in for Minecraft's NbtOps (host not available here): names NBT as the format of a Dynamic.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {}
}
