// Stand-in for Minecraft's StringRepresentable (host not available here): the name a value is saved under.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
