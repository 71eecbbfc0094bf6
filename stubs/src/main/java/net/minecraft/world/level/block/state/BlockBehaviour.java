// Stand-in for Minecraft's BlockBehaviour (host not available here): a block's properties and its overridable reactions.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.MapCodec;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    protected abstract MapCodec<? extends Block> codec();

    public MapColor defaultMapColor() { return properties.mapColor; }

    protected static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        return MapCodec.unit(() -> factory.apply(Properties.of()));
    }

    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {}

    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) level.removeBlockEntity(pos);
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }

    protected FluidState getFluidState(BlockState state) {
        // Waterlogged states give water here, while Minecraft's default is always empty and leaves
        // water to the blocks that override it.
        return state.hasProperty(BlockStateProperties.WATERLOGGED) && state.getValue(BlockStateProperties.WATERLOGGED)
                ? Fluids.WATER.defaultFluidState() : Fluids.EMPTY.defaultFluidState();
    }

    /** Turns the block's facing, if it has one. */
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // The facing turns here, while Minecraft's default returns the state unchanged.
        for (DirectionProperty p : new DirectionProperty[]{BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.FACING}) {
            if (state.hasProperty(p)) return state.setValue(p, rotation.rotate(state.getValue(p)));
        }
        return state;
    }

    public static class Properties {
        MapColor mapColor = MapColor.NONE;
        float destroyTime;
        SoundType soundType = SoundType.STONE;
        boolean hasCollision = true, canOcclude = true, replaceable, isAir;

        public static Properties of() { return new Properties(); }

        public Properties mapColor(MapColor c) { mapColor = c; return this; }
        /**
         * Resistance is ignored here, where Minecraft stores it.
         */
        public Properties strength(float destroy, float resistance) { destroyTime = destroy; return this; }
        public Properties strength(float both) { return strength(both, both); }
        public Properties instabreak() { return strength(0); }
        public Properties sound(SoundType s) { soundType = s; return this; }
        /**
         * The reaction is ignored here.
         */
        public Properties pushReaction(PushReaction r) { return this; }
        public Properties noCollission() { hasCollision = false; canOcclude = false; return this; }
        public Properties noOcclusion() { canOcclude = false; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties air() { isAir = true; return this; }
        public Properties requiresCorrectToolForDrops() { return this; }
    }

    /** Face checks for BlockState.isFaceSturdy: a slab only holds on its flat side. */
    static boolean sturdy(BlockState s, Direction face) {
        if (!s.getBlock().properties.hasCollision) return false;
        // Any colliding block without a slab type counts as sturdy on every face here, while
        // Minecraft tests the block's shape.
        if (!s.hasProperty(BlockStateProperties.SLAB_TYPE)) return true;
        return switch (s.getValue(BlockStateProperties.SLAB_TYPE)) {
            case DOUBLE -> true;
            case BOTTOM -> face == Direction.DOWN;
            case TOP -> face == Direction.UP;
        };
    }
}
