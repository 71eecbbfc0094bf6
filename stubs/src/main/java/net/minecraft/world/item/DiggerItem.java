// Stand-in for Minecraft's DiggerItem (host not available here): a pickaxe, axe, shovel or hoe, fast and correct on its tagged blocks.
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class DiggerItem extends Item {
    private final float speed;
    private final TagKey<Block> blocks;

    public DiggerItem(float speed, TagKey<Block> blocks, Properties properties) {
        super(properties);
        this.speed = speed;
        this.blocks = blocks;
    }

    @Override public float getDestroySpeed(ItemStack stack, BlockState state) { return state.is(blocks) ? speed : 1f; }
    @Override public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) { return state.is(blocks); }
}
