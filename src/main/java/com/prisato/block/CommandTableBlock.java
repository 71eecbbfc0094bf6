/*
 * Turns the command table into a working block by delegating its behaviour to a
 * CommandTableBlockEntity created for each placed table. On the server, placing it records the
 * placing player's UUID as owner. Using it either refuses with an action-bar message or opens the
 * block entity's menu. Removing it drops the stored contents and discards the workers before the
 * superclass cleans up. Ticking runs only on the server and only for block entities of the
 * registered command table type.
 */
package com.prisato.block;

import com.mojang.serialization.MapCodec;
import com.prisato.Config;
import com.prisato.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The colony's heart: placing it makes the placer its owner, using it opens its inventory and
 * settings, and breaking it drops the stored items and sends its workers away.
 */
public class CommandTableBlock extends BaseEntityBlock {

    public static final MapCodec<CommandTableBlock> CODEC = simpleCodec(CommandTableBlock::new);

    public CommandTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL; // BaseEntityBlock would draw nothing
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CommandTableBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returning null on the client means the table never ticks there. createTickerHelper gives
        // a ticker only when the requested type is the registered command table type, and null
        // otherwise.
        return level.isClientSide ? null
                : createTickerHelper(type, ModRegistry.COMMAND_TABLE_BE.get(), CommandTableBlockEntity::serverTick);
    }

    // An item in hand passes through useItemOn's default to here, so the table opens either way.
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof CommandTableBlockEntity be) {
            // With the lock option off, any player may open the table. With it on, only a player
            // that canConfigure accepts gets the menu.
            if (Config.LOCK_TABLE_INVENTORY.get() && !be.canConfigure(player)) {
                player.displayClientMessage(Component.translatable("gui.prisato.not_owner"), true);
            } else {
                player.openMenu(be, buf -> buf.writeBlockPos(pos)); // the client menu reads the table's position
            }
        }
        // sidedSuccess gives SUCCESS on the client, so the arm swings, and CONSUME on the server.
        // The click counts as handled even when the table refused the player.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only a player placer on the server sets an owner; a dispenser-like or client-side
        // placement leaves the owner as the block entity had it.
        if (!level.isClientSide && placer instanceof Player player
                && level.getBlockEntity(pos) instanceof CommandTableBlockEntity be) {
            be.setOwner(player.getUUID());
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only when the block really goes, not on a state change.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof CommandTableBlockEntity be) {
            // This must run before super.onRemove, which removes the block entity; after that,
            // getBlockEntity would no longer find the table and its items would be lost.
            be.dropContents(level, pos);
            // Workers are only discarded on the server, while dropContents is called on whichever
            // side reaches this point.
            if (level instanceof ServerLevel serverLevel) be.discardWorkers(serverLevel);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
