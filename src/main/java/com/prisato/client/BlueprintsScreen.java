/*
 * Shows a client-side browser over the blueprint list held by BlueprintClient, and turns clicks
 * into requests sent back through it. init lays out the widgets and asks for a fresh list, tick
 * enables buttons from the current selection, and render draws the list, the selected entry's
 * footprint and materials, and asks for that entry's detail. The selection is kept only as an id
 * and is looked up again on every use, so buttons and detail follow whatever BlueprintClient
 * currently holds for it. init, render and mouseClicked each derive the layout origin from the
 * screen centre, so they must change together.
 */
package com.prisato.client;

import com.prisato.network.BlueprintDetailPayload;
import com.prisato.network.BlueprintEntry;

import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The blueprint library. A scrollable list of everything in the folder, a naming box for
 * saving a new design, and the actions for the selected entry, including the material
 * report shown against the player's inventory.
 */
public class BlueprintsScreen extends Screen {

    /**
     * The list shows 11 rows of 14 pixels, so the panel is 11 * 14 + 4 = 158 pixels tall;
     * mouseClicked uses the same constants to map a click to a row.
     */
    private static final int ROWS = 11;
    private static final int ROW_H = 14;

    /**
     * Index of the first visible entry; mouseScrolled can push it out of range, and render clamps
     * it back before drawing.
     */
    private int scroll;
    private String selectedId;
    /**
     * Set by the first delete click and cleared by the second or by picking another row; tick
     * swaps the button label while it is set.
     */
    private boolean confirmDelete;
    private EditBox nameBox;
    private Button placeBtn, editBtn, deleteBtn, viewBtn;
    /**
     * Material icon under the mouse this frame, reset at the start of each render so a tooltip
     * never lingers.
     */
    private ItemStack hoverStack = ItemStack.EMPTY;

    public BlueprintsScreen() {
        super(Component.translatable("gui.prisato.blueprints_title"));
    }

    @Override
    protected void init() {
        // Asks for the list each time the screen is initialised, which also happens when the
        // window is resized.
        BlueprintClient.requestList();

        int cx = this.width / 2;
        int cy = this.height / 2;
        // The block is 380 pixels wide and centred on cx, with the list on the left and the detail
        // panel starting at cx + 4.
        int left = cx - 190;
        int top = cy - 105;

        nameBox = new EditBox(this.font, left, top + 180, 110, 16,
                Component.translatable("gui.prisato.blueprint_name"));
        nameBox.setMaxLength(32);
        nameBox.setHint(Component.translatable("gui.prisato.blueprint_name"));
        addRenderableWidget(nameBox);

        addRenderableWidget(Button.builder(Component.translatable("gui.prisato.blueprint_new"), b -> {
            // Names are trimmed and a blank one does nothing; a non-blank name is sent with an
            // empty id, and the screen closes.
            String n = nameBox.getValue().trim();
            if (!n.isEmpty()) {
                BlueprintClient.send(0, n, "");
                onClose();
            }
        }).bounds(left + 114, top + 179, 76, 18).build());

        int rx = cx + 4;
        placeBtn = addRenderableWidget(Button.builder(Component.translatable("gui.prisato.blueprint_place"), b -> {
            // The entry is resolved again on click, so an id that no longer resolves does nothing.
            BlueprintEntry e = BlueprintClient.find(selectedId);
            if (e != null) { RtsClient.beginPlacing(e); onClose(); }
        }).bounds(rx, top + 156, 60, 18).build());
        editBtn = addRenderableWidget(Button.builder(Component.translatable("gui.prisato.blueprint_edit"), b -> {
            if (selectedId != null) { BlueprintClient.send(1, "", selectedId); onClose(); }
        }).bounds(rx + 64, top + 156, 60, 18).build());
        deleteBtn = addRenderableWidget(Button.builder(Component.translatable("gui.prisato.blueprint_delete"), b -> {
            // Delete takes two clicks: the first only arms confirmDelete, and the second sends the
            // request and clears both the selection and the flag.
            if (selectedId == null) return;
            if (!confirmDelete) { confirmDelete = true; return; }
            BlueprintClient.send(5, "", selectedId);
            selectedId = null;
            confirmDelete = false;
        }).bounds(rx + 128, top + 156, 58, 18).build());
        viewBtn = addRenderableWidget(Button.builder(Component.translatable("gui.prisato.blueprint_view"),
                b -> BlueprintClient.requestView(selectedId)).bounds(rx + 64, top + 179, 60, 18).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.prisato.blueprint_refresh"),
                b -> BlueprintClient.requestList()).bounds(rx, top + 179, 60, 18).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.prisato.blueprint_close"),
                b -> onClose()).bounds(rx + 128, top + 179, 58, 18).build());
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running behind the screen instead of pausing it.
        return false;
    }

    /**
     * Returns null when nothing is selected, otherwise whatever BlueprintClient.find returns for
     * the stored id.
     */
    private BlueprintEntry selected() {
        return selectedId == null ? null : BlueprintClient.find(selectedId);
    }

    @Override
    public void tick() {
        BlueprintEntry e = selected();
        boolean has = e != null;
        placeBtn.active = has;
        viewBtn.active = has;
        // Edit and delete also need the entry's canEdit flag, while place and view need only a
        // selection.
        editBtn.active = has && e.canEdit();
        deleteBtn.active = has && e.canEdit();
        deleteBtn.setMessage(Component.translatable(confirmDelete
                ? "gui.prisato.blueprint_sure"
                : "gui.prisato.blueprint_delete"));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        hoverStack = ItemStack.EMPTY;

        int cx = this.width / 2;
        int cy = this.height / 2;
        int left = cx - 190;
        int top = cy - 105;

        g.drawCenteredString(this.font, this.title, cx, top - 14, 0xFFFFFF);

        // Where the files live, shortened from the front if too long.
        String folder = BlueprintClient.folder();
        // Keeps the last 67 characters behind the ellipsis, so a long path shows as exactly 70
        // characters with its tail visible.
        if (folder.length() > 70) folder = "..." + folder.substring(folder.length() - 67);
        g.drawString(this.font, folder, left, top - 2, 0x888888, false);

        // List panel.
        int listBottom = top + 10 + ROWS * ROW_H + 4;
        g.fill(left, top + 10, left + 190, listBottom, 0xC0101010);
        g.renderOutline(left, top + 10, 190, ROWS * ROW_H + 4, 0xFF707070);

        List<BlueprintEntry> entries = BlueprintClient.entries();
        // Clamps scroll to 0..size - ROWS: with 15 entries it stays within 0..4, and with 11 or
        // fewer it is forced to 0.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, entries.size() - ROWS)));

        if (entries.isEmpty()) {
            g.drawString(this.font, "No blueprints yet. Design one,", left + 6, top + 20, 0xAAAAAA, false);
            g.drawString(this.font, "or drop .nbt files in the folder.", left + 6, top + 32, 0xAAAAAA, false);
        }

        for (int i = 0; i < ROWS && scroll + i < entries.size(); i++) {
            BlueprintEntry e = entries.get(scroll + i);
            int ry = top + 12 + i * ROW_H;
            boolean sel = e.id().equals(selectedId);
            boolean hover = mouseX >= left && mouseX < left + 190
                    && mouseY >= ry && mouseY < ry + ROW_H;
            if (sel || hover) {
                // A selected row gets a green tint, which takes precedence over the white hover
                // tint.
                g.fill(left + 1, ry, left + 189, ry + ROW_H, sel ? 0x6055FF55 : 0x40FFFFFF);
            }
            // Names over 22 characters keep their first 21 and gain an ellipsis, so a 30-character
            // name shows as 24 characters.
            String label = e.name().length() > 22 ? e.name().substring(0, 21) + "..." : e.name();
            g.drawString(this.font, label, left + 4, ry + 3, 0xFFFFFF, false);
            String size = e.sx() + "x" + e.sy() + "x" + e.sz();
            // The size text is right-aligned 4 pixels inside the panel's right edge.
            g.drawString(this.font, size, left + 186 - this.font.width(size), ry + 3, 0xAAAAAA, false);
        }

        // Detail panel.
        int rx = cx + 4;
        BlueprintEntry sel = selected();
        if (sel == null) {
            g.drawString(this.font, "Pick a blueprint on the left.", rx, top + 20, 0xAAAAAA, false);
            return;
        }

        // Called every frame while an entry is selected; the id check below decides whether the
        // received detail belongs to it.
        BlueprintClient.requestDetail(sel.id());
        g.drawString(this.font, sel.name(), rx, top + 12, 0xFFFFFF, true);
        g.drawString(this.font, sel.sx() + " x " + sel.sy() + " x " + sel.sz() + "   "
                + sel.blocks() + " blocks", rx, top + 24, 0xAAAAAA, false);

        BlueprintDetailPayload d = BlueprintClient.detail();
        // A detail for a previously selected entry, or none yet, shows a loading line instead of
        // the wrong footprint and materials.
        if (d == null || !d.id().equals(sel.id())) {
            g.drawString(this.font, "Loading...", rx, top + 40, 0x888888, false);
            return;
        }

        // Footprint image, aspect-preserved.
        int maxPx = 96;
        // Picks the largest whole cell size that fits both dimensions into 96 pixels: a 12 x 24
        // preview gives min(8, 4) = 4 and draws 48 x 96. The inner max avoids division by zero,
        // and the outer max keeps cells at least 1 pixel, so a preview wider than 96 is drawn
        // larger than 96.
        int cell = Math.max(1, Math.min(maxPx / Math.max(1, d.previewW()),
                maxPx / Math.max(1, d.previewH())));
        int px = rx;
        int py = top + 38;
        // A one-pixel grey frame behind the whole image, which also shows through unpainted cells.
        g.fill(px - 1, py - 1, px + d.previewW() * cell + 1, py + d.previewH() * cell + 1, 0xFF404040);
        for (int z = 0; z < d.previewH(); z++) {
            for (int x = 0; x < d.previewW(); x++) {
                // Colours are stored row by row at z * width + x, and a value of 0 is left
                // unpainted.
                int c = d.colors()[z * d.previewW() + x];
                if (c != 0) {
                    g.fill(px + x * cell, py + z * cell, px + (x + 1) * cell, py + (z + 1) * cell, c);
                }
            }
        }
        if (d.carve() > 0) {
            g.drawString(this.font, "digs out " + d.carve() + " blocks", rx, py + d.previewH() * cell + 4,
                    0xFFAA00, false);
        }

        // Materials, against what you're carrying.
        int mx = rx + 104;
        g.drawString(this.font, RtsClient.freeMaterials()
                ? "Materials (free)" : "Materials (need / have)", mx, top + 38, 0xFFFFFF, false);
        int row = 0;
        for (Map.Entry<Item, Integer> e : d.materials().entrySet()) {
            // Only eight rows fit, and the next entry prints the remaining count instead: 11
            // materials show 8 rows and "+3 more".
            if (row >= 8) {
                g.drawString(this.font, "+" + (d.materials().size() - 8) + " more",
                        mx, top + 52 + row * 11, 0xAAAAAA, false);
                break;
            }
            int my = top + 50 + row * 11;
            ItemStack stack = new ItemStack(e.getKey());
            // The push/pop pair confines the translate and the 0.6 scale to this icon, shrinking
            // the 16-pixel item to about 10 pixels.
            g.pose().pushPose();
            g.pose().translate(mx, my - 2, 0);
            g.pose().scale(0.6f, 0.6f, 1.0f);
            g.renderItem(stack, 0, 0);
            g.pose().popPose();

            int have = RtsClient.inventoryCount(e.getKey());
            // In free-materials mode every row is green; otherwise a row is green only when the
            // inventory count meets the requirement.
            boolean ok = RtsClient.freeMaterials() || have >= e.getValue();
            g.drawString(this.font, e.getValue() + " / " + have, mx + 12, my,
                    ok ? 0x55FF55 : 0xFF5555, false);
            // The hover box spans icon and count, 60 by 11 pixels, and a later matching row
            // overwrites an earlier one.
            if (mouseX >= mx && mouseX < mx + 60 && mouseY >= my - 2 && mouseY < my + 9) {
                hoverStack = stack;
            }
            row++;
        }
        // The tooltip is drawn last so it sits above both panels.
        if (!hoverStack.isEmpty()) {
            g.renderTooltip(this.font, hoverStack, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int left = this.width / 2 - 190;
        int top = this.height / 2 - 105;
        // Only left clicks inside the 154-pixel row area select; other clicks fall through to the
        // widgets.
        if (button == 0 && mouseX >= left && mouseX < left + 190
                && mouseY >= top + 12 && mouseY < top + 12 + ROWS * ROW_H) {
            // A click 30 pixels below the first row gives 30 / 14 = 2, which is entry scroll + 2.
            int index = scroll + (int) ((mouseY - (top + 12)) / ROW_H);
            List<BlueprintEntry> entries = BlueprintClient.entries();
            // Clicks on empty rows below the last entry are consumed without changing the
            // selection, and a new pick disarms a pending delete.
            if (index >= 0 && index < entries.size()) {
                selectedId = entries.get(index).id();
                confirmDelete = false;
            }
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Moves one row per wheel event whatever its magnitude, and scrolling up lowers scroll;
        // render enforces the range.
        scroll -= (int) Math.signum(scrollY);
        return true;
    }
}
