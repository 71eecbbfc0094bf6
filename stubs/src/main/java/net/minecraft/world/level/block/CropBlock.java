// Stand-in for Minecraft's CropBlock (host not available here): a crop on farmland that is ripe at its top age.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;
    String produce; // stand-in loot: the extra item a ripe crop yields

    public CropBlock(Properties properties) {
        super(properties);
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(AGE); }

    protected IntegerProperty getAgeProperty() { return AGE; }
    public int getMaxAge() { return 7; }
    public int getAge(BlockState state) { return state.getValue(getAgeProperty()); }
    public final boolean isMaxAge(BlockState state) { return getAge(state) >= getMaxAge(); }

    @Override protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Only the block below is checked here, while Minecraft's CropBlock also needs enough
        // light or open sky to survive.
        return level.getBlockState(pos.below()).is(Blocks.FARMLAND);
    }

    @Override List<ItemStack> getLoot(BlockState state) {
        List<ItemStack> out = super.getLoot(state);
        // A ripe crop adds one item from the produce id here, where Minecraft takes crop drops
        // from loot tables.
        if (produce != null && isMaxAge(state)) out.add(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(produce))));
        return out;
    }
}
