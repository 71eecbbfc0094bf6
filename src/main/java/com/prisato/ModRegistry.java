/*
 * Declares the mod's blocks, items, block entity, entity, menu and creative tab as deferred
 * entries and attaches their registers to the mod event bus. The static fields only record
 * suppliers, and the game calls them while it fills each registry. That is why the block item and
 * block entity suppliers read COMMAND_TABLE.get() lazily instead of at class load. register must
 * run on the mod bus before registration happens, or every get() on these fields fails.
 */
package com.prisato;

import com.prisato.block.CommandTableBlock;
import com.prisato.block.CommandTableBlockEntity;
import com.prisato.block.ScaffoldBlock;
import com.prisato.entity.WorkerEntity;
import com.prisato.menu.CommandTableMenu;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModRegistry {

	public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(PrisaTo.MODID);
	public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(PrisaTo.MODID);
	public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
			DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, PrisaTo.MODID);
	public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
			DeferredRegister.create(Registries.ENTITY_TYPE, PrisaTo.MODID);
	public static final DeferredRegister<MenuType<?>> MENUS =
			DeferredRegister.create(Registries.MENU, PrisaTo.MODID);
	public static final DeferredRegister<CreativeModeTab> TABS =
			DeferredRegister.create(Registries.CREATIVE_MODE_TAB, PrisaTo.MODID);

	public static final DeferredBlock<CommandTableBlock> COMMAND_TABLE = BLOCKS.register("command_table", () ->
			new CommandTableBlock(BlockBehaviour.Properties.of()
					.mapColor(MapColor.WOOD).strength(2.5f).sound(SoundType.WOOD)));

	/**
	 * DESTROY makes a piston break the scaffold instead of pushing it; strength 0.5 makes it quick
	 * to mine compared with the table's 2.5.
	 */
	public static final DeferredBlock<ScaffoldBlock> SCAFFOLD = BLOCKS.register("scaffold", () ->
			new ScaffoldBlock(BlockBehaviour.Properties.of()
					.mapColor(MapColor.WOOD).strength(0.5f).sound(SoundType.WOOD)
					.pushReaction(PushReaction.DESTROY)));

	public static final DeferredItem<BlockItem> COMMAND_TABLE_ITEM = ITEMS.register("command_table", () ->
			new BlockItem(COMMAND_TABLE.get(), new Item.Properties()));

	/**
	 * build(null) gives the type no data-fixer type.
	 */
	public static final Supplier<BlockEntityType<CommandTableBlockEntity>> COMMAND_TABLE_BE =
			BLOCK_ENTITIES.register("command_table", () ->
					BlockEntityType.Builder.of(CommandTableBlockEntity::new, COMMAND_TABLE.get()).build(null));

	/**
	 * IMenuTypeExtension.create lets the menu constructor take the extra buffer the server sends
	 * when it opens the menu.
	 */
	public static final DeferredHolder<MenuType<?>, MenuType<CommandTableMenu>> COMMAND_TABLE_MENU =
			MENUS.register("command_table", () -> IMenuTypeExtension.create(CommandTableMenu::new));

	/**
	 * Hitbox of 0.6 by 1.8 blocks, the same as a player; the client tracking range is counted in
	 * chunks.
	 */
	public static final Supplier<EntityType<WorkerEntity>> WORKER = ENTITY_TYPES.register("worker", () ->
			EntityType.Builder.of(WorkerEntity::new, MobCategory.MISC)
					.sized(0.6f, 1.8f)
					.clientTrackingRange(10)
					.build("worker"));

	/**
	 * Only the table item is listed in the tab; no item for the scaffold block is registered here.
	 */
	public static final Supplier<CreativeModeTab> MAIN_TAB = TABS.register("main", () ->
			CreativeModeTab.builder()
					.title(Component.translatable("itemGroup.prisato"))
					.icon(() -> COMMAND_TABLE_ITEM.get().getDefaultInstance())
					.displayItems((params, output) -> output.accept(COMMAND_TABLE_ITEM.get()))
					.build());

	public static void register(IEventBus bus) {
		BLOCKS.register(bus);
		ITEMS.register(bus);
		BLOCK_ENTITIES.register(bus);
		ENTITY_TYPES.register(bus);
		MENUS.register(bus);
		TABS.register(bus);
	}
}
