// Stand-in for Minecraft's NetherWartBlock (host not available here): nether wart, ripe at age 3.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class NetherWartBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_3;

    public NetherWartBlock(Properties properties) {
        super(properties);
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(AGE); }

    @Override List<ItemStack> getLoot(BlockState state) {
        List<ItemStack> out = super.getLoot(state);
        // Ripe wart adds just one to each drop here, while Minecraft's loot table gives two to
        // four.
        if (state.getValue(AGE) >= 3) out.forEach(s -> s.grow(1));
        return out;
    }
}
