/*
 * Draws the command table container as a vanilla double-chest background with a dark settings
 * panel stitched to its right. Each button sends only an integer id to the server through
 * handleInventoryButtonClick. The displayed values (respawn flag, delay, tool tier, worker counts,
 * page) are read back from the menu every frame. This means the screen itself keeps no copy of the
 * settings.
 */
package com.prisato.client;

import com.prisato.block.CommandTableBlockEntity;
import com.prisato.menu.CommandTableMenu;
import com.prisato.util.ToolTier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class CommandTableScreen extends AbstractContainerScreen<CommandTableMenu> {

    private static final ResourceLocation BG =
            ResourceLocation.withDefaultNamespace("textures/gui/container/generic_54.png");

    private static final int PANEL_W = 116;
    private static final int CHEST_W = 176;

    private Button respawnBtn;
    private Button tierBtn;

    public CommandTableScreen(CommandTableMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // The chest width, a 2-pixel gap and the panel give 176 + 2 + 116 = 294 pixels.
        this.imageWidth = CHEST_W + PANEL_W + 2;
        this.imageHeight = 222;
        // This is 222 - 94 = 128, which places the inventory label just above the player inventory
        // strip drawn from y 125.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    /**
     * The server side resolves the meaning of the id against the menu's BTN_ constants. The null
     * checks skip the click when no game mode exists, for example before the client has joined a
     * world.
     */
    private void press(int id) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    /**
     * Returns the built button so that init can keep the ones whose labels change every frame.
     */
    private Button add(int x, int y, int w, int h, Component label, int id) {
        return addRenderableWidget(Button.builder(label, b -> press(id)).bounds(x, y, w, h).build());
    }

    @Override
    protected void init() {
        super.init();
        // The panel starts at leftPos + 178, so x sits 4 pixels inside it, matching the label
        // inset in renderBg.
        int x = leftPos + CHEST_W + 6;
        int y = topPos;

        // Page arrows sit on the chest's own header.
        addRenderableWidget(Button.builder(Component.literal("<"), b -> press(CommandTableMenu.BTN_PAGE_PREV))
                .bounds(leftPos + 118, topPos + 4, 14, 12).build());
        addRenderableWidget(Button.builder(Component.literal(">"), b -> press(CommandTableMenu.BTN_PAGE_NEXT))
                .bounds(leftPos + 156, topPos + 4, 14, 12).build());

        // Built with an empty label because render sets the real text before every draw.
        respawnBtn = add(x, y + 18, 108, 20, Component.empty(), CommandTableMenu.BTN_RESPAWN);
        add(x, y + 62, 52, 20, Component.literal("-5s"), CommandTableMenu.BTN_DELAY_DOWN);
        add(x + 56, y + 62, 52, 20, Component.literal("+5s"), CommandTableMenu.BTN_DELAY_UP);
        add(x, y + 108, 26, 20, Component.literal("-10"), CommandTableMenu.BTN_MAX_DOWN_10);
        add(x + 27, y + 108, 26, 20, Component.literal("-1"), CommandTableMenu.BTN_MAX_DOWN);
        add(x + 54, y + 108, 26, 20, Component.literal("+1"), CommandTableMenu.BTN_MAX_UP);
        add(x + 81, y + 108, 26, 20, Component.literal("+10"), CommandTableMenu.BTN_MAX_UP_10);
        add(x, y + 132, 108, 18, Component.translatable("gui.prisato.spawn"), CommandTableMenu.BTN_SPAWN);
        tierBtn = add(x, y + 154, 108, 20, Component.empty(), CommandTableMenu.BTN_TIER);

        // Checked only when init runs, so the enter button reflects the RTS state at the time the
        // screen opened or resized.
        if (!RtsClient.isActive()) {
            addRenderableWidget(Button.builder(Component.translatable("gui.prisato.enter_rts"), b -> {
                BlockPos table = menu.getPos();
                // Close the container before entering RTS mode.
                if (minecraft != null && minecraft.player != null) {
                    minecraft.player.closeContainer();
                }
                RtsClient.enter(table);
            }).bounds(x, y + 182, 108, 20).build());
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        respawnBtn.setMessage(Component.translatable("gui.prisato.respawn",
                Component.translatable(menu.respawnEnabled()
                        ? "gui.prisato.on" : "gui.prisato.off")));
        // The synced ordinal is capped at the last ToolTier index, so a value past the end shows
        // the highest tier instead of indexing out of the array.
        ToolTier tier = ToolTier.values()[Math.min(menu.toolTierOrdinal(), ToolTier.values().length - 1)];
        tierBtn.setMessage(Component.translatable("gui.prisato.tools",
                Component.translatable("gui.prisato.tier." + tier.name().toLowerCase())));

        super.render(g, mouseX, mouseY, partialTick);

        // Page indicator between the arrows.
        String pageText = (menu.page() + 1) + "/" + CommandTableBlockEntity.PAGES;
        // The first arrow ends at x 132 and the second starts at 156, so centring the text on 144
        // puts it midway. Page 0 is shown as "1/" followed by PAGES.
        g.drawString(font, pageText, leftPos + 144 - font.width(pageText) / 2, topPos + 6, 0x404040, false);

        renderTooltip(g, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // Two stitched pieces of the vanilla chest texture: the top rows, then the player
        // inventory strip from v126 down.
        g.blit(BG, leftPos, topPos, 0, 0, CHEST_W, 125);
        // The second piece starts from row 126 of the texture but is drawn directly below the
        // first at y 125. The total drawn height is 125 + 96 = 221.
        g.blit(BG, leftPos, topPos + 125, 0, 126, CHEST_W, 96);

        int px = leftPos + CHEST_W + 2;
        g.fill(px, topPos, px + PANEL_W, topPos + 208, 0xE0101010);
        g.renderOutline(px, topPos, PANEL_W, 208, 0xFF707070);

        // Static labels for the values the widgets don't show themselves.
        int tx = px + 4;
        g.drawString(font, Component.translatable("gui.prisato.settings"),
                tx, topPos + 6, 0xFFFFFF, true);
        // Drawn at y 48 so the label sits just above the delay buttons at y 62. The worker count
        // at y 94 sits above the max-worker row at y 108 in the same way.
        g.drawString(font, Component.translatable("gui.prisato.delay", menu.respawnDelay()),
                tx, topPos + 48, 0xFFFFFF, true);
        g.drawString(font, Component.translatable("gui.prisato.workers",
                menu.aliveWorkers(), menu.maxWorkers()), tx, topPos + 94, 0xFFFFFF, true);
    }
}
