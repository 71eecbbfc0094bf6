/*
 * Builds a sorted list of crafting recipes that pass CraftingHelper.isCraftable, then filters it
 * by lowercased search text and, optionally, by whether the counts from RtsClient::craftCount
 * cover each recipe. tick re-runs that filter when the query changes or every tenth tick, and it
 * enables the craft buttons. render draws a 10x6 window of the filtered list starting at the
 * scroll row, plus the selected recipe's ingredients. mouseClicked turns a click into an index
 * into that same list, and mouseScrolled moves the window one row at a time. The filtered list,
 * scroll row and selection are the state these methods share.
 */
package com.prisato.client;

import com.prisato.craft.CraftingHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * Crafting browser: a search box, a scrolling grid of every craftable
 * recipe's output, and a detail panel for the selected one with how many
 * materials the shared storage holds and x1 / x10 / x64 craft buttons.
 * The craft request itself is sent to the server.
 */
public class CraftingScreen extends Screen {
    /**
     * The grid shows 10 columns by 6 rows of 20-pixel cells, so 60 outputs are visible at once in
     * a 200x120 area.
     */
    private static final int COLS = 10;
    private static final int ROWS = 6;
    private static final int CELL = 20;

    /**
     * name is the lowercased hover name, used both for search matching and as the primary sort
     * key.
     */
    private record Entry(RecipeHolder<CraftingRecipe> holder, ItemStack result, String name) {}

    /**
     * The full recipe list, built once and never filtered in place.
     */
    private final List<Entry> all = new ArrayList<>();
    /**
     * The filtered subset that the grid, clicks and scrolling all index into; refresh replaces it
     * with a new list.
     */
    private List<Entry> shown = new ArrayList<>();
    private EditBox search;
    private Button craftOnly;
    private boolean onlyCraftable;
    private Button craft1, craft10, craft64;
    private int scroll;
    private Entry selected;
    /**
     * A sentinel unlikely to match a trimmed search value, so the next tick sees a changed query
     * and refreshes; the toggle button resets it for the same purpose.
     */
    private String lastQuery = "\0";
    /**
     * Counts ticks since the last refresh so the craftable filter picks up storage changes within
     * 10 ticks.
     */
    private int refreshTimer;
    /**
     * Cleared at the start of each frame and set by whichever grid cell or ingredient row is under
     * the mouse; its tooltip is drawn last.
     */
    private ItemStack hoverStack = ItemStack.EMPTY;

    public CraftingScreen() {
        super(Component.translatable("gui.prisato.crafting_title"));
    }

    @Override
    protected void init() {
        Minecraft mc = Minecraft.getInstance();
        // Only builds when the list is empty, so a later init (for example on resize) keeps the
        // existing list; nothing is built without a level.
        if (all.isEmpty() && mc.level != null) {
            for (RecipeHolder<CraftingRecipe> h
                    : mc.level.getRecipeManager().getAllRecipesFor(RecipeType.CRAFTING)) {
                if (!CraftingHelper.isCraftable(h, mc.level.registryAccess())) continue;
                ItemStack result = h.value().getResultItem(mc.level.registryAccess());
                all.add(new Entry(h, result, result.getHoverName().getString().toLowerCase(Locale.ROOT)));
            }
            // Ties on display name fall back to the recipe id, which gives recipes for same-named
            // outputs a stable order.
            all.sort(Comparator.comparing(Entry::name).thenComparing(e -> e.holder().id().toString()));
        }

        // The grid starts at centre-190, and the detail panel runs from left+206 to left+340.
        int left = width / 2 - 190;
        int top = height / 2 - 95;
        search = new EditBox(font, left, top, 150, 16, Component.translatable("gui.prisato.search"));
        search.setHint(Component.translatable("gui.prisato.search"));
        search.setMaxLength(40);
        addRenderableWidget(search);

        // The empty label is replaced with "Can" or "All" by refresh.
        craftOnly = addRenderableWidget(Button.builder(Component.literal(""), b -> {
            onlyCraftable = !onlyCraftable;
            lastQuery = "\0";   // force refresh
        }).bounds(left + 154, top - 1, 46, 18).build());

        // The craft buttons sit at top+150, just below the detail panel, which ends at gy+121 =
        // top+143.
        int rx = left + 210;
        craft1 = addRenderableWidget(Button.builder(Component.literal("x1"), b -> craft(1))
                .bounds(rx, top + 150, 40, 18).build());
        craft10 = addRenderableWidget(Button.builder(Component.literal("x10"), b -> craft(10))
                .bounds(rx + 44, top + 150, 40, 18).build());
        craft64 = addRenderableWidget(Button.builder(Component.literal("x64"), b -> craft(64))
                .bounds(rx + 88, top + 150, 40, 18).build());

        addRenderableWidget(Button.builder(Component.translatable("gui.prisato.blueprint_close"), b -> onClose())
                .bounds(rx + 88, top - 1, 40, 18).build());

        // Runs after the widgets exist, so the search value is read and the toggle gets its label.
        refresh();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Does nothing without a selection; only the recipe id and repeat count go to
     * RtsClient.sendCraft.
     */
    private void craft(int times) {
        if (selected != null) {
            RtsClient.sendCraft(selected.holder().id(), times);
        }
    }

    private static boolean canCraft(Entry e) {
        // plan yields null when the storage counts fall short, so a non-null result counts as
        // craftable.
        return CraftingHelper.plan(e.holder().value(), RtsClient::craftCount) != null;
    }

    private void refresh() {
        // search is null only if refresh runs before init creates it; an empty query keeps every
        // entry.
        String q = search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
        shown = new ArrayList<>();
        for (Entry e : all) {
            if (!q.isEmpty() && !e.name().contains(q)) continue;
            if (onlyCraftable && !canCraft(e)) continue;
            shown.add(e);
        }
        // Clamps scroll to the last row offset that still fills the window: rows = ceil(size/10),
        // max = rows-6. For example, 75 entries give 8 rows and a maximum of 2, while 40 entries
        // give 0.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, ((shown.size() + COLS - 1) / COLS) - ROWS)));
        lastQuery = q;
        if (craftOnly != null) {
            craftOnly.setMessage(Component.literal(onlyCraftable ? "Can" : "All"));
        }
    }

    @Override
    public void tick() {
        // Relies on init having created the search box and craft buttons.
        String q = search.getValue().trim().toLowerCase(Locale.ROOT);
        // Because of short-circuiting, the timer only advances on ticks whose query is unchanged,
        // and a changed query refreshes immediately.
        if (!q.equals(lastQuery) || ++refreshTimer >= 10) {
            refreshTimer = 0;
            refresh();
        }
        // Re-evaluated every tick against the current storage counts, so the buttons follow
        // material changes.
        boolean ok = selected != null && canCraft(selected);
        craft1.active = ok;
        craft10.active = ok;
        craft64.active = ok;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        hoverStack = ItemStack.EMPTY;
        int left = width / 2 - 190;
        int top = height / 2 - 95;
        g.drawCenteredString(font, this.title, width / 2, top - 16, 0xFFFFFF);

        // Grid.
        int gy = top + 22;
        g.fill(left - 1, gy - 1, left + COLS * CELL + 1, gy + ROWS * CELL + 1, 0xC0101010);
        g.renderOutline(left - 1, gy - 1, COLS * CELL + 2, ROWS * CELL + 2, 0xFF707070);
        for (int i = 0; i < COLS * ROWS; i++) {
            // scroll is a row offset, so cell i shows shown[scroll*10 + i]; for example, scroll 2
            // and i 13 gives index 33, drawn in column 3, row 1.
            int index = scroll * COLS + i;
            // Every later cell would also be past the end.
            if (index >= shown.size()) break;
            Entry e = shown.get(index);
            int x = left + (i % COLS) * CELL;
            int y = gy + (i / COLS) * CELL;
            boolean hover = mouseX >= x && mouseX < x + CELL && mouseY >= y && mouseY < y + CELL;
            boolean sel = e == selected;
            // The selection colour takes priority over the hover colour.
            g.fill(x, y, x + CELL, y + CELL, sel ? 0x6055FF55 : (hover ? 0x40FFFFFF : 0x30000000));
            g.renderItem(e.result(), x + 2, y + 2);
            g.renderItemDecorations(font, e.result(), x + 2, y + 2);
            // The dark overlay goes over the already drawn item for entries whose storage counts
            // fall short.
            if (!canCraft(e)) g.fill(x, y, x + CELL, y + CELL, 0x80000000);
            if (hover) hoverStack = e.result();
        }
        if (shown.isEmpty()) {
            g.drawString(font, "No recipes match.", left + 6, gy + 6, 0xAAAAAA, false);
        }

        // Detail panel.
        int rx = left + 210;
        g.fill(rx - 4, gy - 1, rx + 130, gy + ROWS * CELL + 1, 0xC0101010);
        g.renderOutline(rx - 4, gy - 1, 134, ROWS * CELL + 2, 0xFF707070);
        if (selected != null) {
            g.renderItem(selected.result(), rx, gy + 2);
            String name = selected.result().getHoverName().getString();
            // Names longer than 16 characters are cut to 15 plus "...", so a 20-character name
            // shows as 18 characters.
            g.drawString(font, name.length() > 16 ? name.substring(0, 15) + "..." : name,
                    rx + 20, gy + 2, 0xFFFFFF, true);
            g.drawString(font, "makes " + selected.result().getCount(), rx + 20, gy + 12, 0xAAAAAA, false);

            CraftingRecipe recipe = selected.holder().value();
            // Shows the planned amounts when materials suffice; otherwise it falls back to
            // CraftingHelper.display and records ok as false for the warning line.
            Map<Item, Integer> need = CraftingHelper.plan(recipe, RtsClient::craftCount);
            boolean ok = need != null;
            if (need == null) need = CraftingHelper.display(recipe);
            int row = 0;
            for (Map.Entry<Item, Integer> e : need.entrySet()) {
                // At most 7 rows are drawn; for example, 10 ingredients show 7 rows and then "+3
                // more".
                if (row >= 7) { // remaining ingredients collapse into one line
                    g.drawString(font, "+" + (need.size() - 7) + " more", rx, gy + 28 + row * 11, 0xAAAAAA, false);
                    break;
                }
                int y = gy + 26 + row * 11;
                ItemStack stack = new ItemStack(e.getKey());
                // Push and pop confine the translate and 0.6 scale to this icon so later draws use
                // normal coordinates.
                g.pose().pushPose();
                g.pose().translate(rx, y - 2, 0);
                g.pose().scale(0.6f, 0.6f, 1f);
                g.renderItem(stack, 0, 0);
                g.pose().popPose();
                int have = RtsClient.craftCount(e.getKey());
                // Shows needed / held, or "inf" when RtsClient.freeMaterials() is set; the colour
                // is green when the held count reaches the needed amount and red otherwise.
                g.drawString(font, e.getValue() + " / " + (RtsClient.freeMaterials() ? "inf" : String.valueOf(have)),
                        rx + 12, y, have >= e.getValue() ? 0x55FF55 : 0xFF5555, false);
                // Each ingredient row has an 11-pixel-tall, 60-pixel-wide hover area.
                if (mouseX >= rx && mouseX < rx + 60 && mouseY >= y - 2 && mouseY < y + 9) {
                    hoverStack = stack;
                }
                row++;
            }
            if (!ok) {
                g.drawString(font, "Not enough materials", rx, gy + ROWS * CELL - 12, 0xFF5555, false);
            }
        } else {
            g.drawString(font, "Pick a recipe.", rx, gy + 6, 0xAAAAAA, false);
            g.drawString(font, "Ingredients come out of", rx, gy + 24, 0x888888, false);
            g.drawString(font, "the shared storage.", rx, gy + 34, 0x888888, false);
        }

        if (!hoverStack.isEmpty()) {
            g.renderTooltip(font, hoverStack, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int left = width / 2 - 190;
        int top = height / 2 - 95;
        int gy = top + 22;
        if (button == 0 && mouseX >= left && mouseX < left + COLS * CELL
                && mouseY >= gy && mouseY < gy + ROWS * CELL) {
            // The cell row and column are added to the scroll offset; for example, a click at
            // (left+45, gy+25) with scroll 1 gives 10 + 10 + 2 = 22.
            int index = scroll * COLS + ((int) (mouseY - gy) / CELL) * COLS + (int) (mouseX - left) / CELL;
            // A click on an empty cell keeps the previous selection but is still consumed.
            if (index >= 0 && index < shown.size()) {
                selected = shown.get(index);
            }
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int maxScroll = Math.max(0, ((shown.size() + COLS - 1) / COLS) - ROWS);
        // Moves one row per event whatever the wheel magnitude; positive scrollY lowers scroll,
        // and the result is clamped to the same maximum that refresh uses.
        scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.signum(scrollY)));
        return true;
    }
}
