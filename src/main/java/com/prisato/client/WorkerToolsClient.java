package com.prisato.client;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Worker tool stacks built on the client. */
final class WorkerToolsClient {
    private WorkerToolsClient() {}

    static ItemStack sword(boolean netherite) {
        return new ItemStack(netherite ? Items.NETHERITE_SWORD : Items.DIAMOND_SWORD);
    }
}
