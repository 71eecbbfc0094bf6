// Stand-in for Minecraft's Block (host not available here): a block type with its states, item and drops.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;

public class Block extends BlockBehaviour implements ItemLike {
    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);
    private static final List<BlockState> BLOCK_STATE_REGISTRY = new ArrayList<>();
    static Property<?>[] extraProperties; // set by Blocks while it builds a plain block with properties
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    String loot; // stand-in loot table: null drops the block's item, "" nothing, else that item id

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        if (extraProperties != null) builder.add(extraProperties);
        stateDefinition = builder.create(BlockState::new);
        synchronized (BLOCK_STATE_REGISTRY) {
            BLOCK_STATE_REGISTRY.addAll(stateDefinition.getPossibleStates());
        }
        defaultBlockState = stateDefinition.any();
    }

    @Override protected MapCodec<? extends Block> codec() { return CODEC; }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    protected final void registerDefaultState(BlockState state) { defaultBlockState = state; }
    public final BlockState defaultBlockState() { return defaultBlockState; }
    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    public static int getId(BlockState state) {
        if (state == null) return 0;
        synchronized (BLOCK_STATE_REGISTRY) {
            return Math.max(0, BLOCK_STATE_REGISTRY.indexOf(state));
        }
    }

    public static BlockState stateById(int id) {
        synchronized (BLOCK_STATE_REGISTRY) {
            return id >= 0 && id < BLOCK_STATE_REGISTRY.size() ? BLOCK_STATE_REGISTRY.get(id) : Blocks.AIR.defaultBlockState();
        }
    }

    @Override public Item asItem() { return Item.byBlock(this); }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {}

    /** An entity lands on this block after falling (farmland overrides this to be trampled). */
    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, float fallDistance) {
        entity.causeFallDamage(fallDistance, 1.0F, entity.damageSources().fall());
    }

    /** What breaking this state yields (stand-in loot tables): the block's own item unless Blocks says otherwise. */
    List<ItemStack> getLoot(BlockState state) {
        List<ItemStack> out = new ArrayList<>();
        // Vanilla's bed loot drops from the head half; here the head drops nothing and the foot
        // drops the bed.
        if ((state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER)
                || (state.hasProperty(BlockStateProperties.BED_PART) && state.getValue(BlockStateProperties.BED_PART) == BedPart.HEAD))
            return out;
        Item item = loot == null ? asItem() : loot.isEmpty() ? null : BuiltInRegistries.ITEM.get(ResourceLocation.parse(loot));
        if (item != null && item != net.minecraft.world.item.Items.AIR) out.add(new ItemStack(item,
                state.hasProperty(BlockStateProperties.SLAB_TYPE) && state.getValue(BlockStateProperties.SLAB_TYPE) == SlabType.DOUBLE ? 2 : 1));
        return out;
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity,
                                           Entity entity, ItemStack tool) {
        // Level, position, block entity, breaker and tool are all ignored, so silk touch and
        // fortune change nothing, unlike vanilla loot tables.
        return state.getBlock().getLoot(state);
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (level.isClientSide || stack.isEmpty()) return;
        // Vanilla spreads the item by a random offset and motion and skips it when the doTileDrops
        // game rule is off; here it always lands at the block's centre in x and z, a quarter block
        // up.
        ItemEntity item = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.25, pos.getZ() + 0.5, stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
    }

    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
