// Stand-in for Minecraft's LeavesBlock (host not available here): leaves, persistent when placed by hand.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class LeavesBlock extends Block {
    public static final BooleanProperty PERSISTENT = BlockStateProperties.PERSISTENT;

    public LeavesBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(PERSISTENT, false));
    }

    /**
     * Only PERSISTENT exists here, while Minecraft's leaves also carry DISTANCE and WATERLOGGED
     * and decay.
     */
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(PERSISTENT); }
}
