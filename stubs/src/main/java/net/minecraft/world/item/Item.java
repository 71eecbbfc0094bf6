// Stand-in for Minecraft's Item (host not available here): an item type with its stack size, remainder and use reactions.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Holds an item's stack size and crafting remainder, and gives the entity-placing subclasses a
 * shared placeEntity; the other methods are plain defaults.
 */
public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    public static final int ABSOLUTE_MAX_STACK_SIZE = 99;
    private final int maxStackSize;
    private final Item craftingRemainingItem;

    public Item(Properties properties) {
        maxStackSize = properties.maxStackSize;
        craftingRemainingItem = properties.craftingRemainingItem;
    }

    public static Item byBlock(Block block) { return BY_BLOCK.getOrDefault(block, Items.AIR); }

    @Override public Item asItem() { return this; }
    public ItemStack getDefaultInstance() { return new ItemStack(this); }
    public int getDefaultMaxStackSize() { return maxStackSize; }
    public Item getCraftingRemainingItem() { return craftingRemainingItem; }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public String getDescriptionId(ItemStack stack) { return getDescriptionId(); }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId(stack)); }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public float getDestroySpeed(ItemStack stack, BlockState state) { return 1f; }
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) { return false; }

    @Override public String toString() { return BuiltInRegistries.ITEM.getKey(this).toString(); }

    /** The entity-placing items: puts the named entity on the clicked face and uses up one item. */
    static InteractionResult placeEntity(UseOnContext context, String entityId) {
        Level level = context.getLevel();
        var type = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(entityId));
        if (type.isEmpty()) return InteractionResult.FAIL;
        if (level.isClientSide) return InteractionResult.SUCCESS;
        Entity entity = type.get().create(level);
        if (entity == null) return InteractionResult.FAIL;
        Vec3 at = Vec3.atBottomCenterOf(context.getClickedPos().relative(context.getClickedFace()));
        entity.moveTo(at.x, at.y, at.z, context.getRotation(), 0);
        level.addFreshEntity(entity);
        Player player = context.getPlayer();
        if (player == null || !player.isCreative()) context.getItemInHand().shrink(1);
        return InteractionResult.CONSUME;
    }

    public static class Properties {
        int maxStackSize = 64;
        Item craftingRemainingItem;

        public Properties stacksTo(int max) { maxStackSize = max; return this; }
        /**
         * The use count is ignored here: the game also records it as maximum damage, while this
         * only limits the stack to one.
         */
        public Properties durability(int uses) { return stacksTo(1); }
        public Properties craftRemainder(Item item) { craftingRemainingItem = item; return this; }
    }
}
