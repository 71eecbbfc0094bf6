// Stand-in for Minecraft's BlockItem (host not available here): places its block on the clicked face, as a player's click would.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() { return block; }

    @Override public String getDescriptionId() { return block.getDescriptionId(); }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (!level.getBlockState(pos).canBeReplaced()) pos = pos.relative(context.getClickedFace());
        BlockState old = level.getBlockState(pos);
        BlockState state = placementState(context, old);
        boolean tall = state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF);
        // Entities standing in the spot do not block placement here, unlike Minecraft, which
        // checks that the space is unobstructed.
        if (!old.canBeReplaced() || !state.canSurvive(level, pos)
                || (tall && !level.getBlockState(pos.above()).canBeReplaced())) return InteractionResult.FAIL;
        if (level.isClientSide) return InteractionResult.SUCCESS;
        Player player = context.getPlayer();
        BlockSnapshot snapshot = BlockSnapshot.create(level.dimension(), level, pos);
        // No place sound or game event follows, unlike Minecraft.
        level.setBlock(pos, state, 11);
        BlockEvent.EntityPlaceEvent event = new BlockEvent.EntityPlaceEvent(snapshot,
                level.getBlockState(pos.relative(context.getClickedFace().getOpposite())), player);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) {
            level.setBlock(pos, old, 11);
            return InteractionResult.FAIL;
        }
        if (tall) level.setBlock(pos.above(), state.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER), 11);
        block.setPlacedBy(level, pos, state, player, context.getItemInHand());
        if (player == null || !player.isCreative()) context.getItemInHand().shrink(1);
        return InteractionResult.CONSUME;
    }

    /** The default state, turned to face the player and wet when placed into water. */
    private BlockState placementState(UseOnContext context, BlockState old) {
        // Minecraft asks the block for its placement state; here blocks with other placement
        // logic, such as slab or stair halves, get only these defaults.
        BlockState s = block.defaultBlockState();
        if (s.hasProperty(BlockStateProperties.HORIZONTAL_FACING))
            s = s.setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection().getOpposite());
        else if (s.hasProperty(BlockStateProperties.FACING))
            s = s.setValue(BlockStateProperties.FACING, context.getClickedFace());
        if (s.hasProperty(BlockStateProperties.WATERLOGGED) && old.getFluidState().is(Fluids.WATER))
            s = s.setValue(BlockStateProperties.WATERLOGGED, true);
        return s;
    }
}
