// Stand-in for Minecraft's Containers (host not available here): spills stacks into the world as item entities.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Containers {
    public static void dropContents(Level level, BlockPos pos, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++)
            dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), container.removeItemNoUpdate(i));
    }

    /** Drops the stack at the block corner x y z, in pieces of at most a stack's worth. */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        while (!stack.isEmpty()) {
            // Here full, centred stacks; Minecraft scatters random 10-30 item pieces.
            ItemEntity item = new ItemEntity(level, x + 0.5, y + 0.5, z + 0.5, stack.split(stack.getMaxStackSize()));
            level.addFreshEntity(item);
        }
    }
}
