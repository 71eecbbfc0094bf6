package com.prisato.entity;

import com.prisato.Config;
import com.prisato.ModRegistry;
import com.prisato.block.CommandTableBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.HangingEntityItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MinecartItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.level.BlockEvent;

/** Hands and opinions for {@link WorkerEntity}: what may be walked into, broken or laid under it, and
 *  the mechanics of each. */
public final class WorkerActions {
    /** Blocks a worker may break to clear its path. */
    public static final TagKey<Block> PATH_BREAKABLE = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("prisato", "path_breakable"));

    /** Blocks a task must never break. */
    public static final TagKey<Block> TASK_PROTECTED = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("prisato", "task_protected"));

    private WorkerActions() {
    }

    /** Where entering a cell means damage or a hazard: lava, any fire, cacti, magma, berry bushes,
     *  wither roses, powder snow. */
    public static boolean dangerous(BlockState s) {
        return s.getFluidState().is(FluidTags.LAVA) || s.is(BlockTags.FIRE) || s.is(Blocks.CACTUS)
                || s.is(Blocks.MAGMA_BLOCK) || s.is(Blocks.SWEET_BERRY_BUSH) || s.is(Blocks.WITHER_ROSE)
                || s.is(Blocks.POWDER_SNOW);
    }

    /** True if the cell has no collision and is not dangerous. */
    public static boolean passable(Level level, BlockPos p) {
        BlockState s = level.getBlockState(p);
        // Water has no collision shape, so it counts as passable here.
        return s.getCollisionShape(level, p).isEmpty() && !dangerous(s);
    }

    /** True if the cell can be stood on: it has a collision shape or holds water. */
    public static boolean hasFloor(Level level, BlockPos p) {
        BlockState s = level.getBlockState(p);
        // Water counts as floor, so a cell over water can be stood on.
        return !s.getCollisionShape(level, p).isEmpty() || s.getFluidState().is(FluidTags.WATER);
    }

    /** Whether a worker may break this cell to clear its path under the server's config. */
    public static boolean canBreak(Level level, BlockPos p) {
        if (!Config.PATH_BREAKING.get()) {
            return false;
        }
        BlockState s = level.getBlockState(p);
        // A destroy speed below zero marks an unbreakable block; any block with a block entity is
        // refused as well.
        if (!s.is(PATH_BREAKABLE) || s.hasBlockEntity() || s.getDestroySpeed(level, p) < 0) {
            return false;
        }
        // Never open a cell that touches lava.
        for (Direction d : Direction.values()) {
            if (level.getBlockState(p.relative(d)).getFluidState().is(FluidTags.LAVA)) {
                return false;
            }
        }
        return true;
    }

    /** Ticks of swinging before this worker finishes with this block, from the best kit tool's speed
     *  over hardness, divided by 30 with the correct tool and by 100 without; at least 3. */
    public static int breakTicks(WorkerEntity w, BlockState s, BlockPos p) {
        float hard = s.getDestroySpeed(w.level(), p);
        ItemStack tool = WorkerTools.best(s, w.toolTier());
        // Speed is held at 1 or more. Speed 4 on hardness 1.5 with the correct tool gives 4 / 1.5
        // / 30 ≈ 0.089 per tick, so ceil(11.25) = 12 ticks. Speed 1 without it gives 150 ticks.
        float speed = Math.max(1f, tool.getDestroySpeed(s));
        float progress = speed / hard / (tool.isCorrectToolForDrops(s) ? 30f : 100f);
        // Hardness 0 makes progress infinite, so 1 / progress is 0 and the floor of 3 applies.
        return Math.max(3, (int) Math.ceil(1f / progress));
    }

    /** Whether this block may be broken by a task: not air, not unbreakable, no block entity, not a
     *  liquid and not protected. */
    public static boolean canBreakForTask(Level level, BlockPos cell) {
        BlockState s = level.getBlockState(cell);
        return !s.isAir() && s.getDestroySpeed(level, cell) >= 0 && !s.hasBlockEntity()
                && !(s.getBlock() instanceof LiquidBlock) && !s.is(TASK_PROTECTED);
    }

    /** Whether protection mods allow this worker to break the block, asked through a break event. */
    public static boolean mayBreak(WorkerEntity w, BlockPos cell) {
        // With protections off, or off the server, everything is allowed.
        if (!Config.RESPECT_PROTECTIONS.get() || !(w.level() instanceof ServerLevel sl)) {
            return true;
        }
        // The break is asked as the worker's acting player, so protection mods judge it as that
        // player.
        var ev = new BlockEvent.BreakEvent(sl, cell, sl.getBlockState(cell), w.actingPlayer(sl));
        NeoForge.EVENT_BUS.post(ev);
        return !ev.isCanceled();
    }

    /** Whether protection mods allow laying a block at {@code target}, asked through a place event. */
    public static boolean mayPlace(WorkerEntity w, BlockPos target) {
        if (!Config.RESPECT_PROTECTIONS.get() || !(w.level() instanceof ServerLevel sl)) {
            return true;
        }
        var snap = BlockSnapshot.create(sl.dimension(), sl, target);
        // The block below the target is given as the block placed against.
        var ev = new BlockEvent.EntityPlaceEvent(snap, sl.getBlockState(target.below()), w.actingPlayer(sl));
        NeoForge.EVENT_BUS.post(ev);
        return !ev.isCanceled();
    }

    /** Breaks the block, handing its drops to the worker. Returns whether the cell is now clear, or
     *  false if breaking was not allowed. */
    public static boolean finishBreak(WorkerEntity w, BlockPos cell) {
        Level lvl = w.level();
        BlockState s = lvl.getBlockState(cell);
        // Air is already clear and fires no event.
        if (s.isAir()) {
            return true;
        }
        if (!mayBreak(w, cell)) {
            return false;
        }
        // Drops are worked out while the block and its block entity still exist. destroyBlock is
        // told not to drop, so items are not doubled. Off the server the block is still removed,
        // but nothing is collected.
        if (lvl instanceof ServerLevel sl) {
            ItemStack tool = WorkerTools.best(s, w.toolTier());
            w.collectLoot(Block.getDrops(s, sl, cell, lvl.getBlockEntity(cell), w, tool), cell);
        }
        lvl.destroyBlock(cell, false, w);
        return true;
    }

    /** Lay this item at the cell through vanilla's own use path, the same one a player's right-click
     *  runs. */
    public static boolean placeItemAt(WorkerEntity w, ServerLevel sl, BlockPos cell, Item item,
                                      CommandTableBlockEntity payRemainder) {
        FakePlayer fp = w.actionFakePlayer(sl);
        Vec3 target = Vec3.atCenterOf(cell);
        // The fake player stands at the worker and faces the target's centre from the worker's
        // eyes. With yaw atan2(-x, z), a target along +z gives 0 and one along +x gives -90. Pitch
        // is negated because a positive pitch looks down.
        fp.setPos(w.getX(), w.getY(), w.getZ());
        Vec3 toTarget = target.subtract(w.getEyePosition());
        double horiz = Math.sqrt(toTarget.x * toTarget.x + toTarget.z * toTarget.z);
        float yaw = (float) Math.toDegrees(Math.atan2(-toTarget.x, toTarget.z));
        fp.setYRot(yaw);
        fp.yHeadRot = yaw;
        fp.setXRot((float) -Math.toDegrees(Math.atan2(toTarget.y, horiz)));
        // Minecarts are clicked on the rail (or the block below); hanging entities on the first sturdy
        // horizontal wall. Everything else clicks the cell's top face.
        BlockPos clicked = cell;
        Direction face = Direction.UP;
        if (item instanceof MinecartItem) {
            clicked = sl.getBlockState(cell).is(BlockTags.RAILS) ? cell : cell.below();
        } else if (item instanceof HangingEntityItem) {
            // The order is north, east, south, west; the first wall whose face toward the cell is
            // sturdy wins. If none is, the click stays on the cell's top face.
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockPos wall = cell.relative(dir.getOpposite());
                if (sl.getBlockState(wall).isFaceSturdy(sl, wall, dir)) {
                    clicked = wall;
                    face = dir;
                    break;
                }
            }
        }
        // A click on the cell's own top face hits the cell centre. Any other click hits half a
        // block out from the clicked block's centre, on the clicked face.
        Vec3 hit = clicked.equals(cell) && face == Direction.UP ? target
                : Vec3.atCenterOf(clicked).relative(face, 0.5);
        ItemStack stack = new ItemStack(item);
        fp.setItemInHand(InteractionHand.MAIN_HAND, stack);
        BlockHitResult ray = new BlockHitResult(hit, face, clicked, false);
        InteractionResult result = item.useOn(new UseOnContext(sl, fp, InteractionHand.MAIN_HAND, stack, ray));
        ItemStack after = stack;
        if (!result.consumesAction()) {
            // The click did nothing: fall back to a plain use from two blocks above the target,
            // looking straight down.
            fp.setPos(target.x, target.y + 2 - fp.getEyeHeight(), target.z);
            fp.setXRot(90f);
            fp.setYRot(yaw);
            fp.yHeadRot = yaw;
            // A fresh stack is used, since the first attempt may have used up or changed the old
            // one.
            stack = new ItemStack(item);
            fp.setItemInHand(InteractionHand.MAIN_HAND, stack);
            InteractionResultHolder<ItemStack> used =
                    item.use(sl, fp, InteractionHand.MAIN_HAND);
            result = used.getResult();
            after = used.getObject();
        }
        // The hand is emptied so nothing stays held between uses.
        fp.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        boolean placed = result.consumesAction();
        // Only a returned stack of a different item is paid into the table, as a copy. Leftovers
        // of the placed item itself are not.
        if (placed && payRemainder != null && !after.isEmpty() && !ItemStack.isSameItem(after, new ItemStack(item))) {
            payRemainder.insert(after.copy());
        }
        return placed;
    }

    /** Can a worker lay a scaffold block here: air, replaceable or non-lava liquid, and not dangerous. */
    public static boolean canPlaceScaffold(Level level, BlockPos p) {
        if (!Config.PATH_PLACING.get()) {
            return false;
        }
        BlockState s = level.getBlockState(p);
        // Lava is excluded here and again by dangerous. Replaceable blocks may be built over.
        boolean air = s.isAir() || s.canBeReplaced()
                || (s.getBlock() instanceof LiquidBlock && !s.getFluidState().is(FluidTags.LAVA));
        return air && !dangerous(s);
    }

    /** Lays one timed scaffold block on {@code cell}, unless it is not allowed or a living entity is
     *  standing in it. Returns whether it happened. */
    public static boolean placeScaffold(WorkerEntity w, BlockPos cell) {
        Level lvl = w.level();
        if (!canPlaceScaffold(lvl, cell) || !mayPlace(w, cell)) {
            return false;
        }
        // The box is shrunk by 0.1 so entities merely grazing the cell's edge do not block it; the
        // worker itself is ignored.
        AABB box = new AABB(cell).deflate(0.1);
        if (!lvl.getEntitiesOfClass(LivingEntity.class, box, e -> e != w).isEmpty()) {
            return false;
        }
        Block scaffold = ModRegistry.SCAFFOLD.get();
        // Flag 3 updates neighbours and sends the change to clients.
        lvl.setBlock(cell, scaffold.defaultBlockState(), 3);
        if (lvl instanceof ServerLevel sl) {
            // Seconds become ticks at 20 per second, so 30 seconds schedules 600 ticks.
            sl.scheduleTick(cell, scaffold, Config.SCAFFOLD_SECONDS.get() * 20);
        }
        lvl.playSound(null, cell, SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 1f, 1f);
        w.swing(InteractionHand.MAIN_HAND);
        w.trackScaffold(cell);
        return true;
    }

    /** Whether dropping down this column within 64 blocks lands in water or on a solid, non-dangerous
     *  block, with no lava or other hazard on the way. */
    public static boolean safeToDrop(Level level, BlockPos top) {
        // The scan runs from one below top down at most 64 blocks, stopping at the world's bottom.
        // No landing in that range means unsafe.
        for (int y = top.getY() - 1; y >= level.getMinBuildHeight() && top.getY() - y <= 64; y--) {
            BlockPos p = new BlockPos(top.getX(), y, top.getZ());
            BlockState s = level.getBlockState(p);
            // Danger is checked first, so magma, which has collision, never counts as a landing.
            if (dangerous(s)) {
                return false;
            }
            if (s.getFluidState().is(FluidTags.WATER)) {
                return true;
            }
            if (!s.getCollisionShape(level, p).isEmpty()) {
                return true; // a solid landing; dangerous ones were refused above
            }
        }
        return false;
    }
}
