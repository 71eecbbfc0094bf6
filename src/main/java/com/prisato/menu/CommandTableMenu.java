package com.prisato.menu;

import com.prisato.ModRegistry;
import com.prisato.block.CommandTableBlockEntity;

import java.util.function.IntSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Menu for the command table: a paged view of its inventory, the player's inventory,
 * and the table's settings.
 */
public class CommandTableMenu extends AbstractContainerMenu {

    public static final int BTN_RESPAWN = 0;
    public static final int BTN_DELAY_DOWN = 1;
    public static final int BTN_DELAY_UP = 2;
    public static final int BTN_MAX_DOWN = 3;
    public static final int BTN_MAX_UP = 4;
    public static final int BTN_MAX_DOWN_10 = 5;
    public static final int BTN_MAX_UP_10 = 6;
    public static final int BTN_TIER = 7;
    public static final int BTN_SPAWN = 8;
    public static final int BTN_FREE = 9;
    public static final int BTN_PAUSE = 10;
    /**
     * Page buttons use ids apart from 0 to 10, so they are handled here and never reach
     * handleButton.
     */
    public static final int BTN_PAGE_PREV = 100;
    public static final int BTN_PAGE_NEXT = 101;

    /** 54 command-table slots; the rest are the player's. */
    private static final int TABLE_SLOTS = CommandTableBlockEntity.VISIBLE_SLOTS;
    /**
     * 54 + 36 = 90. Slots 54 to 89 belong to the player, and the hotbar is 81 to 89.
     */
    private static final int PLAYER_END = TABLE_SLOTS + 36;

    private final ContainerLevelAccess access;
    private final BlockPos pos;
    private final CommandTableBlockEntity table;
    private final ContainerData data;
    /** Current page of the table inventory, synced to the client. */
    private final DataSlot page = DataSlot.standalone();

    // Client-side.
    public CommandTableMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        // The position is read from the open buffer, so the server must write it there when
        // opening the menu.
        this(id, inv, buf.readBlockPos(),
            new ItemStackHandler(TABLE_SLOTS), new SimpleContainerData(5),
            ContainerLevelAccess.NULL, null);
    }

    // Server-side.
    public CommandTableMenu(int id, Inventory inv, CommandTableBlockEntity table) {
        this(id, inv, table.getBlockPos(),
            table.getInventory(), table.getData(),
            ContainerLevelAccess.create(table.getLevel(), table.getBlockPos()), table);
    }

    private CommandTableMenu(int id, Inventory inv, BlockPos pos,
                             IItemHandler handler, ContainerData data,
                             ContainerLevelAccess access, CommandTableBlockEntity table) {
        super(ModRegistry.COMMAND_TABLE_MENU.get(), id);
        this.pos = pos;
        this.data = data;
        this.access = access;
        this.table = table;

        // On the client the handler holds a single page, so the slots always map to page 0.
        IntSupplier currentPage = table == null ? () -> 0 : page::get;
        // Table slots: 6 rows of 9, mapped onto the current page.
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new PagedSlot(handler, col + row * 9, 8 + col * 18, 18 + row * 18, currentPage));
            }
        }
        // Player inventory
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9 to 35 form the main grid; the hotbar uses 0 to 8.
                addSlot(new Slot(inv, col + row * 9 + 9, 8 + col * 18, 139 + row * 18));
            }
        }
        // Hotbar
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inv, col, 8 + col * 18, 197));
        }

        // Client and server must add the same data slots in the same order, or synced values land
        // in the wrong field. The client's 5 data values match indices 0 to 4 read below.
        addDataSlots(data);
        addDataSlot(page);
    }

    /** A slot of the table's inventory on the current page, read and written through the handler. */
    private static final class PagedSlot extends Slot {
        private static final Container NONE = new SimpleContainer(0);
        private final IItemHandler handler;
        private final int local;
        private final java.util.function.IntSupplier page;

        PagedSlot(IItemHandler handler, int local, int x, int y, java.util.function.IntSupplier page) {
            // The Slot base gets an empty container; every read and write this menu uses is
            // overridden to go to the handler instead.
            super(NONE, local, x, y);
            this.handler = handler;
            this.local = local;
            this.page = page;
        }

        /**
         * Maps this slot to the handler index page * TABLE_SLOTS + local. For example, page 1 and
         * local 5 give 59.
         */
        private int real() {
            // Clamped so the slot never points past the end of the handler.
            return Math.min(handler.getSlots() - 1, page.getAsInt() * TABLE_SLOTS + local);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return handler.isItemValid(real(), stack);
        }

        @Override
        public ItemStack getItem() {
            return handler.getStackInSlot(real());
        }

        /**
         * The handler must implement IItemHandlerModifiable, or this cast throws.
         */
        @Override
        public void set(ItemStack stack) {
            ((IItemHandlerModifiable) handler).setStackInSlot(real(), stack);
        }

        @Override
        public void setChanged() {
            // There is no Container behind this slot to notify.
        }

        @Override
        public int getMaxStackSize() {
            return handler.getSlotLimit(real());
        }

        @Override
        public int getMaxStackSize(ItemStack stack) {
            // A slot takes no more than both its own limit and the item's stack size allow.
            return Math.min(getMaxStackSize(), stack.getMaxStackSize());
        }

        @Override
        public ItemStack remove(int amount) {
            // This really extracts from the handler rather than simulating, so the removed items
            // leave the table.
            return handler.extractItem(real(), amount, false);
        }
    }

    /** Position of the command table block this menu belongs to. */
    public BlockPos getPos() {
        return pos;
    }

    /** The currently shown page of the table inventory. */
    public int page() {
        return page.get();
    }

    /** Whether the table is set to respawn dead workers automatically. */
    public boolean respawnEnabled() {
        // Any nonzero value means enabled.
        return data.get(0) != 0;
    }

    /** Delay before a dead worker is respawned. */
    public int respawnDelay() {
        return data.get(1);
    }

    /** Maximum number of workers. */
    public int maxWorkers() {
        return data.get(2);
    }

    /** The selected tool tier, as an ordinal. */
    public int toolTierOrdinal() {
        return data.get(3);
    }

    /** Number of workers currently alive. */
    public int aliveWorkers() {
        return data.get(4);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only the server-side menu has a table. Paging is open to anyone; the other
        // buttons need permission to configure the table.
        if (table == null) return false;
        if (id == BTN_PAGE_PREV || id == BTN_PAGE_NEXT) {
            // Adding PAGES - 1 rather than subtracting 1 keeps the sum non-negative, so going back
            // from page 0 wraps to the last page. With 3 pages, (0 + 2) % 3 = 2.
            page.set((page.get() + (id == BTN_PAGE_NEXT ? 1 : CommandTableBlockEntity.PAGES - 1))
                    % CommandTableBlockEntity.PAGES);
            return true;
        }
        if (!table.canConfigure(player)) {
            player.displayClientMessage(
                Component.translatable("gui.prisato.not_owner"), true);
            return false;
        }
        return table.handleButton(id);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack moved = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot != null && slot.hasItem()) {
            ItemStack stack = slot.getItem();
            moved = stack.copy();
            // Table items go into the player's slots starting from the end, so the hotbar fills
            // first.
            if (index < TABLE_SLOTS) {
                // When nothing could move, EMPTY is returned so the shift-click loop stops.
                if (!moveItemStackTo(stack, TABLE_SLOTS, PLAYER_END, true)) return ItemStack.EMPTY;
            } else {
                // Player items fill the table's current page from its first slot.
                if (!moveItemStackTo(stack, 0, TABLE_SLOTS, false)) return ItemStack.EMPTY;
            }
            if (stack.isEmpty()) {
                // Once the whole stack has moved, the source slot is cleared.
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
        }
        return moved;
    }

    @Override
    public boolean stillValid(Player player) {
        // With ContainerLevelAccess.NULL on the client this check passes, so only the server
        // closes the menu.
        return stillValid(access, player, ModRegistry.COMMAND_TABLE.get());
    }
}
