// Stand-in for Minecraft's ClickType (host not available here): the kinds of click on a menu slot.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP, QUICK_MOVE
}
