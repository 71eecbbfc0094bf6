/*
 * Draws a see-through command screen over the live world and turns mouse and key input into calls
 * on RtsClient, which holds the mode, selection, hotbar, jobs, zones and orders. Each render
 * clears the hit lists and rebuilds them while drawing: buttons, blockers, slot boxes and the
 * grid, hotbar and filter rectangles. The input handlers then test against whatever the last frame
 * left there, so a panel catches clicks only after it has been drawn once. World overlays map
 * positions through RtsClient.project, which returns screen coordinates or null, and every drawer
 * skips points that come back null. Drag, rubber-band and search-field state live in fields shared
 * between render, the mouse handlers, charTyped and keyPressed.
 */
package com.prisato.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.prisato.entity.WorkerEntity;
import com.prisato.entity.order.AttackOrder;
import com.prisato.menu.CommandTableMenu;
import com.prisato.network.BlueprintEntry;
import com.prisato.network.MaterialsPayload;
import com.prisato.network.TaskInfo;
import com.prisato.network.ZoneInfo;
import com.prisato.task.AreaTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The RTS view: a transparent screen over the world with small panels
 * ({@link #panel}) that absorb the clicks above them, and world-space overlays
 * for workers, jobs, zones and the area being drawn.
 */
public class RtsScreen extends Screen {

    /**
     * Opaque ARGB colors shared by taskColor, areaColor and the overlays. An area being drawn, the
     * job it becomes and that job's row in the jobs panel therefore use the same hue, for example
     * orange for digging.
     */
    private static final int GREEN = 0xFF55FF55, ORANGE = 0xFFFFAA00, RED = 0xFFFF5555;
    private static final int WATER = 0xFF4488FF, LAVA = 0xFFFF5522, CYAN = 0xFF55FFFF, LIME = 0xFFAAFF55, YELLOW = 0xFFFFDD55;

    /** A screen-space hit target. */
    private record UiButton(int x, int y, int w, int h, Runnable action, String tip) {
        /**
         * Half-open test: a 22-wide button at x=10 covers 10 through 31, so two buttons placed
         * edge to edge never both claim the same pixel.
         */
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }
    /**
     * Cleared at the start of every render and refilled by iconButton, textButton and drawPalette.
     * mouseClicked and overHud therefore match a click against the buttons of the frame last
     * drawn.
     */
    private final List<UiButton> buttons = new ArrayList<>();
    /** Screen areas that belong to a panel of ours. Clicks above them can never pass through. */
    private final List<int[]> blockers = new ArrayList<>();
    /**
     * Set during render by whichever button is under the cursor. It is drawn as a wrapped tooltip
     * at the very end of render, but only when there is no drag ghost and no hovered item stack.
     */
    private String hoverTip;
    /** The item under the cursor; its tooltip is drawn last. */
    private ItemStack hoverStack = ItemStack.EMPTY;

    /* ---------- build hotbar and palette ---------- */

    private record SlotBox(int x, int y, int size, int index, Item item) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + size && my >= y && my < y + size;
        }
    }
    /**
     * Both lists are cleared each render and refilled only in build mode. A hotbar box carries its
     * slot number 0 to 8. A grid box carries its absolute position in the filtered palette list.
     */
    private final List<SlotBox> hotbarBoxes = new ArrayList<>();
    private final List<SlotBox> gridBoxes = new ArrayList<>();
    /**
     * Rectangles stored as x, y, width, height. Render replaces gridArea and hotbarArea with zeros
     * every frame, and inside() treats a zero width as no area, so scrolling only reacts to panels
     * that were actually drawn in the last frame.
     */
    private int[] gridArea = {0,0,0,0};
    private int[] hotbarArea = {0,0,0,0};
    private boolean showGrid;    // the storage grid above the hotbar
    private String  gridFilter = ""; // what the grid shows, typed into the field above it
    private boolean filterFocused; // the field eats keystrokes instead of the hotkeys
    /**
     * Unlike the grid and hotbar areas, this rectangle is not reset each frame. mouseClicked
     * consults it only while showGrid is on and the mode is build.
     */
    private int[]   filterArea = {0,0,0,0};
    /**
     * mouseScrolled can push this below zero or past the last row. drawGrid clamps it into 0 ..
     * totalRows - GRID_ROWS before any cell is drawn.
     */
    private int     gridScroll;  // rows scrolled

    /**
     * At most 45 cells are visible at once, and one scroll step moves by a whole row of 9.
     */
    private static final int GRID_COLS = 9, GRID_ROWS = 5;
    private Item    dragItem;
    private int     dragFromSlot = -1; // -1 when it comes from the grid
    /**
     * dragging is set by startDrag on a left press over a slot. dragMoved turns true once the
     * cursor has gone more than 4 pixels from the press point, and finishDrag uses it to tell a
     * click from a real drag.
     */
    private boolean dragging, dragMoved;
    private double  dragStartX, dragStartY;

    /* ---------- worker management ---------- */

    private boolean showWorkers;   // the colony panel
    private boolean showTasks;
    private boolean showMaterials; // the materials panel
    private boolean showSettings;
    private boolean showZones;      // the automatic-zone list
    /**
     * selecting holds from a left press in select mode until the release. startX/startY and
     * curX/curY are the rubber band's screen corners. rotating holds while the middle button is
     * down.
     */
    private boolean selecting;
    private boolean rotating;
    private double startX, startY, curX, curY;

    /** Double-tapping a number recalls and centres the group. */
    private int  lastGroup = -1;
    /**
     * Time in milliseconds of the last group-number press; keyPressed compares it with the next
     * press of the same number.
     */
    private long lastGroupTime;

    public RtsScreen() {
        // The title comes from a translation key; the status bar draws its own text instead.
        super(Component.translatable("gui.prisato.rts_title"));
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the world and the workers running while this screen is open.
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // No vanilla dirt background: the world has to stay visible.
    }

    @Override
    public void tick() {
        // Hands the search field's focus to RtsClient before its tick runs, so the tick sees
        // whether the user is typing in this frame.
        RtsClient.setTyping(filterFocused);
        RtsClient.tick(minecraft);
    }

    @Override
    public void removed() {
        // Leave RTS mode unless the close was only a suspend.
        if (RtsClient.consumeSuspend()) return;
        // A close that was flagged as a suspend only clears that flag; any other close leaves RTS
        // mode.
        RtsClient.exit();
    }

    /** True when the point is over one of our panels; then clicks never reach the world. */
    private boolean overHud(double mx, double my) {
        // Checks the last frame's buttons first, then the rectangles recorded by panel(). A point
        // inside either counts as over the HUD.
        for (UiButton b : buttons) if (b.contains(mx, my)) return true;
        for (int[] r : blockers) {
            if (mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3]) return true;
        }
        return false;
    }

    /** A translucent pocket of screen: icons and text float on it, the world stays visible. */
    private void panel(GuiGraphics g, int x, int y, int w, int h) {
        // 0xC0 alpha keeps the world faintly visible behind the panel.
        g.fill(x, y, x + w, y + h, 0xC0101010);
        g.renderOutline(x, y, w, h, 0xFF707070);
        // Recording the rectangle here means any panel drawn through this helper also swallows
        // world clicks, with no separate registration step.
        blockers.add(new int[]{ x, y, w, h });
    }

    private boolean hovering(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * A button that shows a real {@link net.minecraft.world.item.Item} as its icon.
     * Hover lights the slot up and shows {@code tip} as a tooltip.
     */
    private void iconButton(GuiGraphics g, int mx, int my, int x, int y, ItemStack icon,
                             boolean active, String tip, Runnable action) {
        // Fixed 22-pixel square. The 16-pixel item icon is drawn at offset 3, which leaves a
        // 3-pixel border on each side.
        boolean hover = hovering(mx, my, x, y, 22, 22);
        g.fill(x, y, x + 22, y + 22, hover ? 0xE0404040 : 0xC0101010);
        // Green marks the active option and wins over the white hover outline.
        g.renderOutline(x, y, 22, 22, active ? GREEN : hover ? 0xFFFFFFFF : 0xFF707070);
        g.renderItem(icon, x + 3, y + 3);
        buttons.add(new UiButton(x, y, 22, 22, action, tip));
        // The tip is stored only while hovered, so the last hovered button in draw order owns the
        // tooltip.
        if (hover) hoverTip = tip;
    }

    /** A button with its label on it, for options that are not items. */
    private void textButton(GuiGraphics g, int mx, int my, int x, int y, int w, int h,
                             String label, String tip, Runnable action) {
        boolean hover = hovering(mx, my, x, y, w, h);
        g.fill(x, y, x + w, y + h, hover ? 0xE0505050 : 0xE0303030);
        g.renderOutline(x, y, w, h, hover ? 0xFFFFFFFF : 0xFF808080);
        // The label is trimmed to the width minus 6 pixels of padding, then centred. (h - 8) / 2
        // centres 8-pixel text vertically, for example a 3-pixel offset on a 14-high button.
        String fitted = ellipsize(label, w - 6);
        g.drawString(font, fitted, x + (w - font.width(fitted)) / 2, y + (h - 8) / 2, 0xFFFFFF, false);
        buttons.add(new UiButton(x, y, w, h, action, tip));
        // A null tip leaves hoverTip as it was, so such a button shows no tooltip.
        if (hover && tip != null) hoverTip = tip;
    }

    /** A 1-pixel line from the start to the end point. */
    private void line(GuiGraphics g, double[] a, double[] b, int color) {
        // Distances in screen pixels; the endpoints are the arrays returned by RtsClient.project.
        double dx = b[0] - a[0], dy = b[1] - a[1];
        // steps is the longer axis length rounded up. A zero-length line draws nothing, and a span
        // over 4000 pixels is skipped whole.
        int steps = (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dy)));
        if (steps == 0 || steps > 4000) return;
        // Walk the major axis and emit one run per change of the minor axis.
        // One fill per pixel would issue tens of thousands of fill calls once a
        // diagonal reaches across a few hundred screen pixels.
        boolean horizontal = Math.abs(dx) >= Math.abs(dy);
        // The longer axis becomes the major axis, so each step advances it by at most one pixel
        // and no gaps appear.
        double major0 = horizontal ? a[0] : a[1], minor0 = horizontal ? a[1] : a[0];
        double majorD = horizontal ? dx : dy,     minorD = horizontal ? dy : dx;
        // Integer.MIN_VALUE marks that no run has started yet. Example for (0,0) to (10,3): steps
        // 10; minor rounds to 0 for i 0–1, 1 for i 2–4, 2 for i 5–8 and 3 for i 9–10. That gives
        // four fills instead of eleven.
        int runMinor = Integer.MIN_VALUE, runStart = 0, last = 0;
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            int major = (int) Math.round(major0 + t * majorD);
            int minor = (int) Math.round(minor0 + t * minorD);
            if (minor != runMinor) {
                // Closes the previous run at the last major value before the minor coordinate
                // changed.
                if (runMinor != Integer.MIN_VALUE) run(g, horizontal, runStart, last, runMinor, color);
                runMinor = minor;
                runStart = major;
            }
            last = major;
        }
        // Flushes the final run. The loop always runs at least once because steps is at least 1
        // here, so runMinor is set.
        run(g, horizontal, runStart, last, runMinor, color);
    }

    /** Fill one straight run; coordinates swap back when the major axis was y. */
    private void run(GuiGraphics g, boolean horizontal, int from, int to, int minor, int color) {
        // The major coordinate may run backwards, so the ends are ordered first.
        int lo = Math.min(from, to), hi = Math.max(from, to);
        int majorMax = horizontal ? this.width : this.height;
        int minorMax = horizontal ? this.height : this.width;
        // A run lying wholly off screen is dropped. A run that is partly visible is clipped to 0
        // .. size-1 below.
        if (minor < 0 || minor >= minorMax || hi < 0 || lo >= majorMax) return;
        lo = Math.max(lo, 0);
        hi = Math.min(hi, majorMax - 1);
        // fill takes an exclusive end, hence hi + 1. For a vertical major axis the swapped
        // coordinates are swapped back.
        if (horizontal) g.fill(lo, minor, hi + 1, minor + 1, color);
        else g.fill(minor, lo, minor + 1, hi + 1, color);
    }

    /** The twelve edges of a world-space box. */
    private void drawBox(GuiGraphics g, Minecraft mc, Vec3 min, Vec3 max, int color) {
        // Corner index bits select the coordinates: bit 4 picks max x, bit 2 max y and bit 1 max
        // z, so corner 0 is min and corner 7 is max.
        double[][] c = new double[8][];
        for (int i = 0; i < 8; i++) {
            c[i] = RtsClient.project(mc, new Vec3(
                    (i & 4) == 0 ? min.x : max.x,
                    (i & 2) == 0 ? min.y : max.y,
                    (i & 1) == 0 ? min.z : max.z));
        }
        for (int i = 0; i < 8; i++) {
            // Each corner with a clear bit is joined to the corner with that bit set. That draws
            // all 12 edges exactly once (8 corners × 3 bits / 2). An edge is skipped if either end
            // failed to project.
            for (int bit : new int[]{4, 2, 1}) {
                if ((i & bit) == 0 && c[i] != null && c[i | bit] != null) line(g, c[i], c[i | bit], color);
            }
        }
    }

    /** The frame of a block selection: the outline only, the blocks stay readable. */
    private void drawBlockBox(GuiGraphics g, Minecraft mc, BlockPos a, BlockPos b, int color) {
        // A BlockPos is the low corner of its block, so the max side gets +1 to enclose whole
        // blocks. For example, a=(0,0,0) and b=(2,0,0) frame x 0..3 and y, z 0..1. The corners may
        // be given in any order.
        Vec3 min = new Vec3(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()));
        Vec3 max = new Vec3(Math.max(a.getX(), b.getX()) + 1, Math.max(a.getY(), b.getY()) + 1, Math.max(a.getZ(), b.getZ()) + 1);
        drawBox(g, mc, min, max, color);
    }

    /**
     * Fixed colors for types 0, 1, 2, 3, 5 and 6. Every other type is colored by its label, lava
     * or water, else gray, which matches the Water/Lava/Drain names in drawTasksPanel.
     */
    private int taskColor(TaskInfo t) {
        return switch (t.type()) {
            case 0 -> ORANGE;
            case 1 -> GREEN;
            case 2 -> CYAN;
            case 3 -> LIME;
            case 5 -> YELLOW;
            case 6 -> 0xFFDDAA77;
            default -> "lava".equals(t.label()) ? LAVA : "water".equals(t.label()) ? WATER : 0xFFCCCCCC;
        };
    }

    /**
     * Uses the same palette as taskColor, so the area being drawn already has the color of the job
     * it will become. Fluid kind 0 is water and 1 is lava, in line with the names in drawStatus.
     */
    private int areaColor() {
        return switch (RtsClient.mode()) {
            case DIG -> ORANGE;
            case BUILD -> GREEN;
            case FARM -> LIME;
            case HARVEST -> YELLOW;
            case STORAGE -> 0xFFDDAA77;
            case FLUID -> RtsClient.fluidKind() == 0 ? WATER : RtsClient.fluidKind() == 1 ? LAVA : 0xFFCCCCCC;
            default -> GREEN;
        };
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        Minecraft mc = minecraft;
        // Nothing of the RTS view is drawn without a level or while RTS mode is off.
        if (mc == null || mc.level == null || !RtsClient.isActive()) return;
        // Anything under our panels (as last drawn) behaves as if the world were not there.
        boolean hudHover = overHud(mouseX, mouseY);
        // Every hit list and tooltip is rebuilt from scratch as the panels below are drawn.
        buttons.clear();
        blockers.clear();
        hoverTip = null;
        hoverStack = ItemStack.EMPTY;

        List<WorkerEntity> workers = RtsClient.workers(mc);

        RtsClient.Mode mode = RtsClient.mode();
        boolean selectMode = mode == RtsClient.Mode.SELECT;
        // A hovered worker is picked only in select mode, not while a rubber band is being
        // dragged, and not when the cursor is over a panel.
        WorkerEntity hoveredWorker = (!selecting && selectMode && !hudHover) ? RtsClient.pickWorker(mc, mouseX, mouseY) : null;
        // An enemy is looked up only when no worker is under the cursor and at least one worker is
        // selected. It marks what a right-click could attack.
        LivingEntity hoveredTarget = (hoveredWorker == null && !hudHover && selectMode && RtsClient.selectedCount() != 0)
                ? RtsClient.pickTarget(mc, mouseX, mouseY) : null;

        // World overlays: a frame per selected or hovered worker.
        for (WorkerEntity w : workers) {
            boolean sel = RtsClient.isSelected(w.getId());
            // Selected workers get a green frame and a merely hovered one a white frame.
            if (sel || w == hoveredWorker) drawWorkerMarker(g, mc, w, sel);
        }
        if (hoveredTarget != null) {
            // Inflated by 0.1 so the red box sits just outside the target's body.
            AABB bb = hoveredTarget.getBoundingBox().inflate(0.1);
            drawBox(g, mc, new Vec3(bb.minX, bb.minY, bb.minZ), new Vec3(bb.maxX, bb.maxY, bb.maxZ), RED);
        }
        // World overlays are drawn before the HUD panels, so the panels paint over them.
        drawActivity(g, mc, workers);
        drawTasks(g, mc);
        drawZones(g, mc);
        // Placing a blueprint draws the ghost instead of the area preview; drawArea itself returns
        // early in select mode and handles tree mode.
        if (mode == RtsClient.Mode.PLACE) drawGhost(g, mc, mouseX, mouseY, hudHover);
        else drawArea(g, mc, mouseX, mouseY, hudHover);
        drawPlans(g, mc, mouseX, mouseY, hudHover);
        drawOrderMarker(g, mc);

        // Selection rectangle.
        if (selecting && Math.hypot(curX - startX, curY - startY) > 4) {
            int x1 = (int) Math.min(startX, curX), y1 = (int) Math.min(startY, curY);
            int x2 = (int) Math.max(startX, curX), y2 = (int) Math.max(startY, curY);
            g.fill(x1, y1, x2, y2, 0x3355FF55);
            g.renderOutline(x1, y1, x2 - x1, y2 - y1, GREEN);
        }

        drawStatus(g, workers.size());
        drawToolbar(g, mouseX, mouseY);
        drawBottomBar(g, mouseX, mouseY);

        // The hotbar only in build mode; the seed row in farm mode and for farm zones.
        hotbarBoxes.clear(); gridBoxes.clear();
        // Zeroed every frame so that scroll and click tests stop matching a hotbar or grid that is
        // no longer drawn.
        hotbarArea = new int[4]; gridArea = new int[4];
        if (mode == RtsClient.Mode.BUILD) {
            drawHotbar(g, mouseX, mouseY);
            if (showGrid) drawGrid(g, mouseX, mouseY);
        } else if (mode == RtsClient.Mode.FARM || (mode == RtsClient.Mode.AUTO && RtsClient.autoKind() == 0)) {
            drawPalette(g, mouseX, mouseY, true); // seeds, one row
        }

        // Management panels stack over the left side.
        int panelY = 32;
        if (showWorkers) panelY += drawWorkersPanel(g, mouseX, mouseY, panelY) + 6;
        if (showTasks) panelY += drawTasksPanel(g, mouseX, mouseY, panelY) + 6;
        if (showMaterials) {
            // Materials are requested again on every frame while the panel is open.
            RtsClient.requestMaterials(mc); // refreshed while open
            panelY += drawMaterialsPanel(g, panelY) + 6;
        }
        if (showZones) panelY += drawZonesPanel(g, mouseX, mouseY, panelY) + 6;
        // The settings panel is 52 high. Advancing by 58 and then passing panelY - 58 draws it at
        // the old panelY: from 32 it is drawn at 32, and panelY becomes 90.
        if (showSettings) { panelY += 58; drawSettingsPanel(g, mouseX, mouseY, panelY - 52 - 6); }

        // The drag ghost and the tooltip belong above everything.
        if (dragging && dragItem != null && dragMoved) {
            g.renderItem(new ItemStack(dragItem), mouseX - 8, mouseY - 8);
        } else if (!hoverStack.isEmpty()) {
            g.renderTooltip(font, hoverStack, mouseX, mouseY);  // items get their real tip
        } else if (hoverTip != null) {
            // Tips wrap at half the screen width, clamped to 120..220. A 300-wide screen wraps at
            // 150 pixels and a 600-wide one at 220.
            g.renderTooltip(font, font.split(Component.literal(hoverTip), Math.max(120, Math.min(220, this.width / 2))), mouseX, mouseY);
        }
    }

    /** One line, one job: which tool is armed, and what the next click will do. */
    private void drawStatus(GuiGraphics g, int workerCount) {
        // Shape 0 is the whole box and any other value is walls only, as the option buttons name
        // them.
        String shape = RtsClient.shape() == 0 ? "squares" : "walls";
        String modeName = switch (RtsClient.mode()) {
            case DIG -> "Dig (" + shape + (RtsClient.treesOnly() ? ", trees only" : "") + ")";
            case BUILD -> "Build (" + shape + ")";
            case FARM -> "Farm";
            case HARVEST -> "Harvest (ripe crops only" + (RtsClient.replant() ? ", replant)" : ")");
            case STORAGE -> "Storage chests";
            // The three-entry arrays are indexed by fluidKind and autoKind, so both must stay in
            // 0..2 or an ArrayIndexOutOfBoundsException is thrown.
            case FLUID -> "Fluid: " + new String[]{ "place water", "place LAVA", "drain" }[RtsClient.fluidKind()] + " (" + shape + ")";
            case SELECT -> "Select / Move";
            case TREE -> "Cut trees";
            case AUTO -> "Automatic zone: " + new String[]{ "farm", "forest", "mine" }[RtsClient.autoKind()];
            case PLACE -> "Blueprint: " + (RtsClient.placeEntry() == null ? "" : RtsClient.placeEntry().name());
        };
        String title = modeName + "   |   " + RtsClient.selectedCount() + " / " + workerCount + " selected"
                + (RtsClient.freeMaterials() ? "   |   CREATIVE" : "");
        // Farm, harvest and storage areas are one layer high (drawArea also forces their height to
        // 1), so their hint leaves out the height and depth keys.
        boolean flat = RtsClient.mode() == RtsClient.Mode.FARM || RtsClient.mode() == RtsClient.Mode.HARVEST
                || RtsClient.mode() == RtsClient.Mode.STORAGE;
        // The first condition that matches picks the hint: placing, then an area in progress
        // (except automatic), automatic, tree, other tools, and finally select with a ranged or
        // sword hint.
        String hint = RtsClient.mode() == RtsClient.Mode.PLACE
                ? "Click: build   , . rotate   PgUp/PgDn height   Home/End depth   RMB: cancel"
                : RtsClient.hasArea() && RtsClient.mode() != RtsClient.Mode.AUTO
                ? (flat ? "Click the opposite corner   RMB or Esc: cancel"
                        : "Opposite corner   PgUp/PgDn height   Home/End depth   RMB: cancel")
                : RtsClient.mode() == RtsClient.Mode.AUTO
                ? (RtsClient.hasArea() ? "Click the opposite corner to create the zone   RMB or Esc: cancel"
                        : "Drag out a zone: the workers will keep working it by themselves")
                : RtsClient.mode() == RtsClient.Mode.TREE
                ? "Click a tree to have the workers cut it down (logs only)   C: back to select"
                : RtsClient.mode() != RtsClient.Mode.SELECT ? "Click a corner to start (twice = one block)   C: back to select"
                : RtsClient.attackStyle() != AttackOrder.SWORD ? "RMB: move/attack   Alt+RMB: shoot a place   Shift: queue   X: stop"
                : "Drag: select   RMB: move/attack   Shift: queue   X: stop";
        // A 26-pixel dark band with a 1-pixel light line under it. The title is drawn at y 4 and
        // the hint at y 15, each trimmed to the screen width minus 16.
        g.fill(0, 0, this.width, 26, 0xA0000000);
        g.fill(0, 26, this.width, 27, 0x50FFFFFF);
        g.drawString(font, ellipsize(title, this.width - 16), 8, 4, 0xFFFFFF, true);
        g.drawString(font, ellipsize(hint, this.width - 16), 8, 15, 0xB8B8B8, true);
    }

    /** Cut to the pixel width instead of a fixed character count. */
    private String ellipsize(String text, int maxWidth) {
        // Trims by rendered pixels. When maxWidth is narrower than the ellipsis, Math.max keeps
        // the cut at zero and only "..." remains.
        if (font.width(text) <= maxWidth) return text;
        return font.plainSubstrByWidth(text, Math.max(0, maxWidth - font.width("..."))) + "...";
    }

    /** Small corner number on a button, drawn above everything including the item icon. */
    private void badge(GuiGraphics g, int x, int y, String text) {
        // The badge is pushed 200 units toward the viewer so it draws over the item icon. It is
        // right-aligned to x+21 and sits at y+13, the lower-right corner of a 22-pixel button.
        g.pose().pushPose();
        g.pose().translate(0, 0, 200);
        g.drawString(font, text, x + 21 - font.width(text), y + 13, 0xFFFFFF, true);
        g.pose().popPose();
    }

    /**
     * The tool column on the right: select, dig, build, farm, harvest, fluids,
     * storage, blueprints, trees and automatic zones. The active tool's options
     * sit to its left.
     */
    private void drawToolbar(GuiGraphics g, int mx, int my) {
        // Two columns 26 pixels apart on the right edge, with rows 26 apart from y=34. Five rows
        // end at y+126, inside the panel that spans y-14 to y+133.
        int x0 = this.width - 56, x1 = this.width - 30, y = 34;
        RtsClient.Mode m = RtsClient.mode();
        // Tool tier 1 swaps the pickaxe, hoe and axe icons to netherite; the workers panel names
        // tier 1 Netherite.
        boolean netherite = RtsClient.toolTier() == 1;
        panel(g, x0 - 4, y - 14, 56, 147);
        g.drawString(font, "Tools", x0, y - 11, 0xBBBBBB, false);
        iconButton(g, mx, my, x0, y, new ItemStack(Items.COMPASS), m == RtsClient.Mode.SELECT,
                "Select / Move / Attack  [C]", () -> RtsClient.setMode(RtsClient.Mode.SELECT));
        iconButton(g, mx, my, x1, y, new ItemStack(netherite ? Items.NETHERITE_PICKAXE : Items.DIAMOND_PICKAXE),
                m == RtsClient.Mode.DIG, "Dig an area  [V]", () -> toggleTool(RtsClient.Mode.DIG));
        iconButton(g, mx, my, x0, y + 26, new ItemStack(Items.BRICKS), m == RtsClient.Mode.BUILD,
                "Build an area from the shared storage  [B]", () -> toggleTool(RtsClient.Mode.BUILD));
        iconButton(g, mx, my, x1, y + 26, new ItemStack(netherite ? Items.NETHERITE_HOE : Items.DIAMOND_HOE),
                m == RtsClient.Mode.FARM, "Farm: till, water every 9 blocks, plant seeds  [H]",
                () -> toggleTool(RtsClient.Mode.FARM));
        iconButton(g, mx, my, x0, y + 52, new ItemStack(Items.WHEAT), m == RtsClient.Mode.HARVEST,
                "Harvest: cuts only crops that are fully grown  [K]", () -> toggleTool(RtsClient.Mode.HARVEST));
        iconButton(g, mx, my, x1, y + 52, new ItemStack(Items.WATER_BUCKET), m == RtsClient.Mode.FLUID,
                "Water / lava / drain: the endless bucket, no storage needed  [L]",
                () -> toggleTool(RtsClient.Mode.FLUID));
        iconButton(g, mx, my, x0, y + 78, new ItemStack(Items.CHEST), m == RtsClient.Mode.STORAGE,
                "Storage: workers place chests that join the colony's storage  [N]",
                () -> toggleTool(RtsClient.Mode.STORAGE));
        iconButton(g, mx, my, x1, y + 78, new ItemStack(Items.PAINTING), m == RtsClient.Mode.PLACE,
                "Blueprints: build a saved or MineColonies design, or design a new one  [P]",
                this::toggleBlueprints);
        iconButton(g, mx, my, x0, y + 104, new ItemStack(netherite ? Items.NETHERITE_AXE : Items.DIAMOND_AXE),
                m == RtsClient.Mode.TREE, "Cut trees: click a tree and workers cut the whole thing (logs only)  [Y]",
                () -> toggleTool(RtsClient.Mode.TREE));
        iconButton(g, mx, my, x1, y + 104, new ItemStack(Items.REPEATER), m == RtsClient.Mode.AUTO,
                "Automatic zones: workers keep farming, cutting trees or mining ores in an area by themselves",
                () -> toggleTool(RtsClient.Mode.AUTO));
        // The options panel's right edge sits 8 pixels left of the tool column.
        drawOptions(g, mx, my, x0 - 8, y);
    }

    /** The settings of the active tool, as a small panel of toggles left of the tool column. */
    private void drawOptions(GuiGraphics g, int mx, int my, int rightEdge, int top) {
        RtsClient.Mode m = RtsClient.mode();
        // Each row count must equal the buttons drawn below for that mode, or the panel will not
        // fit them. Automatic mining needs 5 rows: three kinds, the mine style and the zone list.
        int rows = switch (m) {
            case DIG, SELECT -> 2;
            case BUILD, HARVEST -> 1;
            case FLUID -> 4;
            case AUTO -> RtsClient.autoKind() == 2 ? 5 : 4; // the mine style costs a row
            case PLACE -> 4;
            default -> 0;
        };
        // Modes without options (farm, storage, tree) draw no options panel at all.
        if (rows == 0) return;
        int w = 120, x = rightEdge - w;
        // Height is 16 for the title plus 16 per row plus 2. Fluid with 4 rows gives 82.
        panel(g, x, top - 14, w, 16 + rows * 16 + 2);
        String title = switch (m) {
            case DIG -> "Dig"; case BUILD -> "Build"; case HARVEST -> "Harvest"; case SELECT -> "Orders";
            case AUTO -> "Automatic zone"; case PLACE -> "Blueprint"; default -> "Water / lava";
        };
        g.drawString(font, title, x + 5, top - 11, 0xFFFFFF, true);
        // Buttons span the panel width less 4 pixels each side, in rows 16 apart starting just
        // under the title.
        int bx = x + 4, bw = w - 8, by = top + 2;
        switch (m) {
            case DIG -> {
                textButton(g, mx, my, bx, by, bw, 14, "Shape: " + (RtsClient.shape() == 0 ? "Whole box" : "Walls only"),
                        "Dig every block in the box, or just its outer walls.  [G]", RtsClient::toggleShape);
                textButton(g, mx, my, bx, by + 16, bw, 14, "Cut: " + (RtsClient.treesOnly() ? "Trees only" : "Everything"),
                        "Dig everything in the box, or only logs and leaves.  [T]", RtsClient::toggleTrees);
            }
            case BUILD -> textButton(g, mx, my, bx, by, bw, 14,
                        "Shape: " + (RtsClient.shape() == 0 ? "Whole box" : "Walls only"),
                        "Fill the whole box, or just its outer walls.  [G]", RtsClient::toggleShape);
            case HARVEST -> textButton(g, mx, my, bx, by, bw, 14,
                        "Replant: " + (RtsClient.replant() ? "On" : "Off"),
                        "Put a seedling back after cutting (uses one seed from the harvest).  [J]", RtsClient::toggleReplant);
            case FLUID -> {
                textButton(g, mx, my, bx, by, bw, 14,
                        "Shape: " + (RtsClient.shape() == 0 ? "Whole box" : "Walls only"),
                        "Fill the whole box, or just its outer walls.  [G]", RtsClient::toggleShape);
                String[] names = { "Water", "LAVA (careful!)", "Drain" };
                String[] tips  = { "Place water.  [J cycles]", "Place lava. It spreads: be careful!  [J cycles]", "Remove water and lava.  [J cycles]" };
                for (int i = 0; i < 3; i++) {
                    // The lambda cannot capture the changing loop variable, so each pass copies it
                    // into an effectively final local.
                    int kind = i;
                    textButton(g, mx, my, bx, by + 16 * (i + 1), bw, 14,
                            (RtsClient.fluidKind() == i ? "> " : "   ") + names[i], tips[i],
                            () -> RtsClient.setFluidKind(kind));
                }
            }
            case SELECT -> {
                String[] styles = { "Sword", "Bow", "End crystal" };
                textButton(g, mx, my, bx, by, bw, 14, "Attack: " + styles[RtsClient.attackStyle()],
                        "How the selected workers fight. Click to switch: sword, bow, end crystal. "
                                + "Bow and crystal are built in (no ammo needed).  [O]",
                        RtsClient::cycleAttackStyle);
                textButton(g, mx, my, bx, by + 16, bw, 14, "Shoot ground: " + (RtsClient.groundFire() ? "On" : "Off"),
                        "With the bow or crystal, right-click a PLACE and workers shoot there "
                                + "(or hold Alt).  [M]", RtsClient::toggleGroundFire);
            }
            case AUTO -> {
                String[] kinds = { "Farm", "Forest", "Mine" };
                String[] tips  = {
                        "A flat field: the workers till, water, plant and harvest it again and again.",
                        "The workers cut every tree in the zone, then replant saplings from the storage.",
                        "The workers dig tunnels to the ores in the zone and mine them (never next to water or lava)."
                };
                for (int i = 0; i < 3; i++) {
                    int kind = i;
                    textButton(g, mx, my, bx, by + 16 * i, bw, 14,
                            (RtsClient.autoKind() == i ? "> " : "   ") + kinds[i] + " zone", tips[i],
                            () -> RtsClient.setAutoKind(kind));
                }
                // The zone-list toggle sits in row 3, or drops to row 4 when the mine-style row is
                // shown.
                int next = 3;
                if (RtsClient.autoKind() == 2) {
                    textButton(g, mx, my, bx, by + 48, bw, 14,
                            "Mine: " + (RtsClient.mineStyle() == 0 ? "straight to ores" : "strip mine"),
                            "Straight to ores: a shaft down, then a tunnel to each vein. "
                                    + "Strip mine: a shaft, a main tunnel and side branches every third block.",
                            RtsClient::toggleMineStyle);
                    next = 4;
                }
                textButton(g, mx, my, bx, by + 16 * next, bw, 14,
                        "Zones: " + RtsClient.zones().size() + (showZones ? " (hide)" : " (list)"),
                        "Show or hide the list of automatic zones.", () -> showZones = !showZones);
            }
            case PLACE -> {
                textButton(g, mx, my, bx, by, bw, 14, "Rotate 90 degrees",
                        "Turn the plan a quarter turn.  [, or .]", () -> RtsClient.rotateBlueprint(1));
                textButton(g, mx, my, bx, by + 16, bw, 14,
                        "Preview: " + (RtsClient.ghostBlocks() ? "Blocks" : "Box only"),
                        "Show the real blocks as a see-through hologram where they will go, "
                                + "or just an outline.", RtsClient::toggleGhostBlocks);
                // Two buttons share a row with a 4-pixel gap: with bw 112, each is 54 wide.
                int half = (bw - 4) / 2;
                // The buttons say what they do, not which key does it.
                textButton(g, mx, my, bx, by + 32, half, 14, "Lower", "Move the plan down one block.  [PgDn]",
                        () -> RtsClient.adjustLift(-1));
                textButton(g, mx, my, bx + half + 4, by + 32, half, 14, "Raise", "Move the plan up one block.  [PgUp]",
                        () -> RtsClient.adjustLift(1));
                textButton(g, mx, my, bx, by + 48, half, 14, "Back", "Move the plan one block back.  [End]",
                        () -> RtsClient.adjustDepth(-1));
                textButton(g, mx, my, bx + half + 4, by + 48, half, 14, "Forward", "Move the plan one block forward.  [Home]",
                        () -> RtsClient.adjustDepth(1));
            }
            default -> { }
        }
    }

    /** Arms a tool; choosing the already active tool goes back to select. */
    private void toggleTool(RtsClient.Mode tool) {
        // Picking the tool that is already armed turns it off and returns to select, so each
        // hotkey and tool button works as an on/off switch.
        RtsClient.setMode(RtsClient.mode() == tool ? RtsClient.Mode.SELECT : tool);
    }

    /** Leaves placing a blueprint, or opens the blueprint list. */
    private void toggleBlueprints() {
        // Pressing the blueprint tool while placing cancels the placement. Otherwise it opens the
        // list.
        if (RtsClient.mode() == RtsClient.Mode.PLACE) RtsClient.setMode(RtsClient.Mode.SELECT);
        else openBlueprints();
    }

    private void openBlueprints() {
        // The mode drops to select before the blueprint list opens.
        RtsClient.setMode(RtsClient.Mode.SELECT);
        RtsClient.openScreen(new BlueprintsScreen());
    }

    /**
     * The bottom bar: workers, shared inventory, jobs, stop, crafting, settings,
     * manual, dismount, creative/survival and materials.
     */
    private void drawBottomBar(GuiGraphics g, int mx, int my) {
        // Ten buttons 26 pixels apart; the last ends at 234 + 22 = 256, so 260 centres the row
        // with a little margin.
        int total = 260;
        int x = (this.width - total) / 2;
        // The bar is 52 pixels above the bottom; the build hotbar at height-86 and the palette at
        // height-82 sit above it.
        int y = this.height - 52;
        iconButton(g, mx, my, x, y, new ItemStack(Items.PLAYER_HEAD), showWorkers,
                "Workers " + RtsClient.aliveWorkers() + " / " + RtsClient.maxWorkers() + "  - manage",
                () -> showWorkers = !showWorkers);
        iconButton(g, mx, my, x + 26, y, new ItemStack(Items.CHEST), false, "Shared inventory (opens the table)",
                RtsClient::openInventory);
        iconButton(g, mx, my, x + 52, y, new ItemStack(Items.WRITABLE_BOOK), showTasks,
                "Jobs (" + RtsClient.tasks().size() + ")", () -> showTasks = !showTasks);
        iconButton(g, mx, my, x + 78, y, new ItemStack(Items.BARRIER), false,
                "Stop selected workers  [X]", RtsClient::sendStop);
        iconButton(g, mx, my, x + 104, y, new ItemStack(Items.CRAFTING_TABLE), false,
                "Crafting: make tools, armour, blocks - anything - from the shared storage  [I]",
                () -> RtsClient.openScreen(new CraftingScreen()));
        iconButton(g, mx, my, x + 130, y, new ItemStack(Items.CLOCK), showSettings, "Settings: camera speed",
                () -> showSettings = !showSettings);
        iconButton(g, mx, my, x + 156, y, new ItemStack(Items.ENCHANTED_BOOK), false,
                "Manual: controls and how everything works", () -> RtsClient.openScreen(new ManualScreen()));
        iconButton(g, mx, my, x + 182, y, new ItemStack(Items.SADDLE), false,
                "Get the selected workers off their boat / horse  [U]", RtsClient::sendDismount);
        // Creative shows a nether star, Survival an iron pickaxe.
        boolean creative = RtsClient.freeMaterials();
        iconButton(g, mx, my, x + 208, y, new ItemStack(creative ? Items.NETHER_STAR : Items.IRON_PICKAXE), creative,
                creative
                        ? "CREATIVE: workers build and craft with unlimited materials, and the palette shows every block. Click for Survival."
                        : "SURVIVAL: workers use the shared storage. Click for Creative (unlimited materials, every block).",
                () -> RtsClient.sendTableButton(CommandTableMenu.BTN_FREE));
        iconButton(g, mx, my, x + 234, y, new ItemStack(Items.PAPER), showMaterials,
                "Materials: what your jobs still need, and what is missing",
                () -> showMaterials = !showMaterials);
        // Counts on the workers and jobs buttons.
        badge(g, x, y, String.valueOf(RtsClient.aliveWorkers()));
        if (!RtsClient.tasks().isEmpty()) badge(g, x + 52, y, String.valueOf(RtsClient.tasks().size()));
    }

    /** The nine hotbar slots; hovering shows the item's real name, clicking picks the selected one. */
    private void drawHotbar(GuiGraphics g, int mx, int my) {
        // 232 wide: the chest button at x+3, then nine 20-pixel slots every 22 pixels from x+30,
        // the last ending at x+226.
        int w = 232, x = (this.width - w) / 2, y = this.height - 86;
        // Kept for mouseScrolled, where scrolling over the hotbar turns the selected slot.
        hotbarArea = new int[]{ x, y, w, 28 };
        panel(g, x, y, w, 28);
        // The chest opens the grid of everything in the storage.
        iconButton(g, mx, my, x + 3, y + 3, new ItemStack(Items.CHEST), showGrid,
                "All items in the storage: scroll through them, then drag onto the hotbar",
                () -> showGrid = !showGrid);
        for (int i = 0; i < 9; i++) {
            Item item = RtsClient.hotbar(i);
            int sx = x + 30 + i * 22, sy = y + 4;
            boolean sel = i == RtsClient.hotbarSelected();
            boolean hover = hovering(mx, my, sx, sy, 20, 20);
            g.fill(sx, sy, sx + 20, sy + 20, 0xC0202020);
            g.renderOutline(sx, sy, 20, 20, sel ? GREEN : hover ? 0xFFFFFFFF : 0xFF606060);
            if (item != null) {
                ItemStack stack = new ItemStack(item);
                g.renderItem(stack, sx + 2, sy + 2);
                int have = RtsClient.inventoryCount(item);
                // Creative hides the count; in survival large counts shorten through compact, so
                // 2500 shows as 2k.
                String count = RtsClient.freeMaterials() ? "" : compact(have);
                g.drawString(font, count, sx + 20 - font.width(count), sy + 12, have > 0 ? 0xFFFFFF : 0xFF5555, true);
                // In survival a slot whose item is not in storage is dimmed and its count turns
                // red.
                if (have == 0 && !RtsClient.freeMaterials()) g.fill(sx, sy, sx + 20, sy + 20, 0x80000000);
                // No item tooltip while a drag is under way.
                if (hover && !dragging) hoverStack = stack;  // tooltip gets drawn at the end
            }
            // Empty slots get a box too, with a null item, so they remain drop targets and can
            // still be clicked to select them.
            hotbarBoxes.add(new SlotBox(sx, sy, 20, i, item));
        }
    }

    /** Everything the colony carries, searchable: type a word, then drag the match onto the hotbar. */
    private void drawGrid(GuiGraphics g, int mx, int my) {
        // Entries come already filtered by the typed text; each pairs an item with its stored
        // count.
        List<Map.Entry<Item, Integer>> items = RtsClient.palette(gridFilter);
        boolean creative = RtsClient.freeMaterials();
        // How many rows are there to scroll through.
        int totalRows = Math.max(1, (items.size() + GRID_COLS - 1) / GRID_COLS);
        // Clamps the scroll: with 60 items (7 rows) it may go from 0 to 2. With 3 rows it is
        // pinned at 0.
        this.gridScroll = Math.max(0, Math.min(this.gridScroll, Math.max(0, totalRows - GRID_ROWS)));

        // 9 columns × 20 plus 14 gives 194 wide. The 20-pixel search strip, 5 rows × 20 and 6 of
        // padding give 126 high.
        int w = GRID_COLS * 20 + 14, h = 20 + GRID_ROWS * 20 + 6;   // + the search field on top
        // Centred, with its bottom 4 pixels above the hotbar at height-86.
        int x = (this.width - w) / 2, y = this.height - 86 - h - 4;
        gridArea = new int[]{ x, y, w, h };
        panel(g, x, y, w, h);

        // The search field. Typing goes nowhere unless it is focused, or it would
        // steal every hotkey.
        int fx = x + 4, fy = y + 4, fw = w - 8;
        filterArea = new int[]{ fx, fy, fw, 12 };
        g.fill(fx, fy, fx + fw, fy + 12, 0xFF000000);
        g.renderOutline(fx, fy, fw, 12, this.filterFocused ? GREEN : 0xFF606060);
        // A placeholder while empty and unfocused, otherwise the text with a blinking cursor.
        boolean placeholder = this.gridFilter.isEmpty() && !this.filterFocused;
        String shown = placeholder
                ? (creative ? "Search every block..." : "Search the storage...")
                : this.gridFilter + (this.filterFocused && (System.currentTimeMillis() / 500) % 2 == 0 ? "_" : "");
        g.drawString(font, ellipsize(shown, fw - 6), fx + 3, fy + 2,
                placeholder ? 0x707070 : 0xFFFFFF, false);

        // With nothing to list the grid shows a message and adds no slot boxes, so there is
        // nothing to drag.
        if (items.isEmpty()) {
            g.drawString(font, this.gridFilter.isEmpty()
                    ? "Nothing placeable in the storage." : "No match.",
                    x + 6, y + 24, 0xFFAAAA, false);
            return;
        }
        int gy = y + 20;
        // Stops at the 45 visible cells or at the end of the list. For example, scroll 1 with 20
        // items draws items 9 through 19.
        for (int i = 0; i < GRID_COLS * GRID_ROWS && this.gridScroll * GRID_COLS + i < items.size(); i++) {
            int index = this.gridScroll * GRID_COLS + i;
            Item item = items.get(index).getKey();
            int count = items.get(index).getValue();
            int sx = x + 4 + (i % GRID_COLS) * 20, sy = gy + (i / GRID_COLS) * 20;
            boolean hover = hovering(mx, my, sx, sy, 20, 20);
            g.fill(sx, sy, sx + 20, sy + 20, 0xC0202020);
            // A green outline marks the item that sits in the currently selected hotbar slot.
            g.renderOutline(sx, sy, 20, 20, item == RtsClient.hotbar(RtsClient.hotbarSelected()) ? GREEN : hover ? 0xFFFFFFFF : 0xFF606060);
            ItemStack stack = new ItemStack(item);
            g.renderItem(stack, sx + 2, sy + 2);
            // Creative has unlimited materials: no counts.
            if (!creative) {
                String c = compact(count);
                g.drawString(font, c, sx + 20 - font.width(c), sy + 12, 0xFFFFFF, true);
            }
            // The absolute index is stored, though finishDrag only uses the item of a grid box.
            gridBoxes.add(new SlotBox(sx, sy, 20, index, item));
            if (hover && !dragging) hoverStack = stack;
        }
        // A scrollbar on the right: without knowing where you are you cannot tell
        // whether more rows are hiding behind the visible ones.
        if (totalRows > GRID_ROWS) {
            int barX = x + w - 8, barH = GRID_ROWS * 20;
            g.fill(barX, gy, barX + 4, gy + barH, 0xFF000000);
            // The thumb is proportional with an 8-pixel minimum. With 7 rows, 100 × 5 / 7 = 71
            // pixels, and its top moves by 29 × scroll / 2, reaching the bottom at scroll 2.
            int thumb = Math.max(8, barH * GRID_ROWS / totalRows);
            int top = gy + (barH - thumb) * this.gridScroll / Math.max(1, totalRows - GRID_ROWS);
            g.fill(barX, top, barX + 4, top + thumb, 0xFFAAAAAA);
        }
    }

    /** One row of up to twelve items from the shared inventory; clicking one picks it. */
    private void drawPalette(GuiGraphics g, int mx, int my, boolean seeds) {
        // Called here only with seeds true; the other branch lists buildable blocks.
        List<Map.Entry<Item, Integer>> items = seeds ? RtsClient.seedItems() : RtsClient.buildableItems();
        int shown = Math.min(items.size(), 12);
        // At least 60 wide, and it widens to fit up to 12 slots at 22 pixels each plus 8.
        int w = Math.max(60, shown * 22 + 8);
        int x = (this.width - w) / 2, y = this.height - 82;
        panel(g, x, y, w, 28);
        if (items.isEmpty()) {
            g.drawString(font, seeds ? "No seeds in the shared inventory" : "No blocks in the shared inventory", x + 6, y + 10, 0xFFAAAA, false);
            return;
        }
        for (int i = 0; i < shown; i++) {
            Item item = items.get(i).getKey();
            int count = items.get(i).getValue();
            int sx = x + 4 + i * 22, sy = y + 4;
            // The green outline marks the item RtsClient currently uses as its build item.
            boolean sel = item == RtsClient.buildItem();
            boolean hover = hovering(mx, my, sx, sy, 20, 20);
            g.fill(sx, sy, sx + 20, sy + 20, 0xC0202020);
            g.renderOutline(sx, sy, 20, 20, sel ? GREEN : hover ? 0xFFFFFFFF : 0xFF606060);
            ItemStack stack = new ItemStack(item);
            g.renderItem(stack, sx + 2, sy + 2);
            if (!RtsClient.freeMaterials()) g.drawString(font, compact(count), sx + 20 - font.width(compact(count)), sy + 12, 0xFFFFFF, true);
            // Palette slots are plain buttons with no text tip, so a left click runs setBuildItem
            // and the tooltip comes from the item stack.
            buttons.add(new UiButton(sx, sy, 20, 20, () -> RtsClient.setBuildItem(item), null));
            if (hover) hoverStack = stack;
        }
    }

    /**
     * Integer division truncates: 1999 shows as 1k, and anything under 1000 shows in full.
     */
    private static String compact(int n) {
        return n >= 1000 ? (n / 1000) + "k" : Integer.toString(n);
    }

    /** The colony controls: count, respawn, tool material, creative, pause and quick orders. */
    private int drawWorkersPanel(GuiGraphics g, int mx, int my, int y) {
        // inner is the usable width inside 6-pixel margins: 164.
        int x = 8, w = 176, h = 174, inner = w - 12;
        panel(g, x, y, w, h);
        g.drawString(font, "Colony", x + 6, y + 6, 0xFFFFFF, true);
        String alive = RtsClient.aliveWorkers() + " of " + RtsClient.maxWorkers() + " workers";
        g.drawString(font, alive, x + w - 6 - font.width(alive), y + 6, 0xBBBBBB, false);

        g.drawString(font, "Workers: minus dismisses, plus adds", x + 6, y + 19, 0x999999, false);
        // Four buttons with 4-pixel gaps share the inner width: (164 - 12) / 4 = 38 each.
        int bw = (inner - 12) / 4, by = y + 29;
        // Button ids pair with labels by index. The first two remove workers and the last two add
        // them, which the tip text below follows.
        int[] ids = { CommandTableMenu.BTN_MAX_DOWN_10, CommandTableMenu.BTN_MAX_DOWN,
                CommandTableMenu.BTN_MAX_UP, CommandTableMenu.BTN_MAX_UP_10 };
        String[] labels = { "-10", "-1", "+1", "+10" };
        for (int i = 0; i < 4; i++) {
            int id = ids[i];
            textButton(g, mx, my, x + 6 + i * (bw + 4), by, bw, 14, labels[i],
                    i < 2 ? "Dismiss " + (i == 0 ? "10 workers" : "a worker") + " now (the idle ones go first)"
                            : "Add " + (i == 3 ? "10 workers" : "a worker") + " now",
                    () -> RtsClient.sendTableButton(id));
        }

        textButton(g, mx, my, x + 6, y + 47, inner, 14, "Respawn: " + (RtsClient.respawnEnabled() ? "On" : "Off"),
                "Keep the colony at its maximum size by replacing lost workers.", () -> RtsClient.sendTableButton(CommandTableMenu.BTN_RESPAWN));
        g.drawString(font, "Respawn delay: " + RtsClient.respawnDelay() + "s", x + 6, y + 69, 0xDDDDDD, false);
        textButton(g, mx, my, x + w - 6 - 84, y + 65, 40, 14, "-5s", "Faster respawn", () -> RtsClient.sendTableButton(CommandTableMenu.BTN_DELAY_DOWN));
        textButton(g, mx, my, x + w - 6 - 40, y + 65, 40, 14, "+5s", "Slower respawn", () -> RtsClient.sendTableButton(CommandTableMenu.BTN_DELAY_UP));

        textButton(g, mx, my, x + 6, y + 83, inner, 14, "Tools: " + (RtsClient.toolTier() == 1 ? "Netherite" : "Diamond"),
                "Material of the workers' tools (netherite is faster).", () -> RtsClient.sendTableButton(CommandTableMenu.BTN_TIER));
        textButton(g, mx, my, x + 6, y + 101, inner, 14, "Mode: " + (RtsClient.freeMaterials() ? "CREATIVE" : "Survival"),
                "Creative = unlimited materials and every block. Survival = the shared storage is used. Only if the server allows creative.", () -> RtsClient.sendTableButton(CommandTableMenu.BTN_FREE));

        // Pause: no new work is handed out and automatic zones wait.
        textButton(g, mx, my, x + 6, y + 119, inner, 14,
                "Work: " + (RtsClient.workPaused() ? "PAUSED" : "Running"),
                "Pause: no new work is handed out and automatic zones wait (what is being done is finished). "
                        + "Click again to carry on.", () -> RtsClient.sendTableButton(CommandTableMenu.BTN_PAUSE));

        // Quick orders on the whole colony.
        int third = (inner - 8) / 3;
        // Captured once for the quick-order lambdas, which run later from mouseClicked.
        Minecraft mc = Minecraft.getInstance();
        textButton(g, mx, my, x + 6, y + 137, third, 14, "All", "Select every worker.", () -> RtsClient.selectAll(mc));
        textButton(g, mx, my, x + 6 + third + 4, y + 137, third,14, "Idle " + RtsClient.idleCount(mc),
                "Select the workers that have nothing to do.", () -> RtsClient.selectIdle(mc));
        textButton(g, mx, my, x + 6 + 2 * (third + 4), y + 137, third, 14, "Gather",
                "Call every worker back to the Command Table.", () -> RtsClient.gather(mc));
        textButton(g, mx, my, x + 6, y + 155, inner, 14, "Dismiss selected (" + RtsClient.selectedCount() + ")",
                "Dismiss the selected workers for good. The colony gets that much smaller, so they do not come back.",
                RtsClient::sendDismissSelected);
        // Returns its fixed height so render can stack the next panel beneath it.
        return h;
    }

    /* ---------- automatic zones ---------- */

    private static final String[] ZONE_NAMES = { "Farm", "Forest", "Mine" };
    /**
     * Indexed by zone kind clamped to 2, in the same order as ZONE_NAMES.
     */
    private static final int[] ZONE_COLORS = { LIME, 0xFF3FA34D, 0xFF9FB4C7 };

    /** The frame and label of every zone, always on screen. */
    private void drawZones(GuiGraphics g, Minecraft mc) {
        for (ZoneInfo zone : RtsClient.zones()) {
            // Disabled zones are drawn gray, whatever their kind.
            int color = zone.enabled() ? ZONE_COLORS[Math.min(2, zone.kind())] : 0xFF777777;
            // The top is raised by one block so the frame also encloses the layer above the zone's
            // highest blocks.
            BlockPos top = new BlockPos(zone.max().getX(), zone.max().getY() + 1, zone.max().getZ());
            drawBlockBox(g, mc, zone.min(), top, color);
            // The label goes over the middle of the zone. For min (0,60,0) and max (10,62,10),
            // atCenterOf gives (0.5,60.5,0.5), and adding (5, 3.5, 5) puts the label at (5.5, 64,
            // 5.5).
            double[] c = RtsClient.project(mc, Vec3.atCenterOf(zone.min()).add(
                    (zone.max().getX() - zone.min().getX()) / 2.0, (zone.max().getY() - zone.min().getY()) + 1.5,
                    (zone.max().getZ() - zone.min().getZ()) / 2.0));
            if (c != null) {
                // Kinds above 2 are shown with the name and color of kind 2.
                String text = ZONE_NAMES[Math.min(2, zone.kind())] + " zone" + (zone.enabled() ? "" : " (off)");
                g.drawString(font, text, (int) c[0] - font.width(text) / 2, (int) c[1], color, true);
            }
        }
    }

    /** Switch a zone on or off, or remove it, without anyone walking out to it. */
    private int drawZonesPanel(GuiGraphics g, int mx, int my, int y) {
        List<ZoneInfo> zones = RtsClient.zones();
        // At most 8 rows at 20 pixels each under a 22-pixel header. The empty list still reserves
        // one row: 42 high.
        int rows = Math.min(zones.size(), 8), x = 8, w = 196, h = 22 + Math.max(1, rows) * 20;
        panel(g, x, y, w, h);
        g.drawString(font, "Automatic zones", x + 6, y + 6, 0xFFFFFF, true);
        if (zones.isEmpty()) {
            g.drawString(font, ellipsize("None yet: pick the zone tool and drag one out.", w - 12), x + 6, y + 22, 0xAAAAAA, false);
        }
        for (int i = 0; i < rows; i++) {
            ZoneInfo zone = zones.get(i);
            int ry = y + 20 + i * 20, kind = Math.min(2, zone.kind());
            g.drawString(font, ellipsize(ZONE_NAMES[kind] + " zone " + zone.id(), 96), x + 6, ry + 3, ZONE_COLORS[kind], false);
            final int id = zone.id();
            textButton(g, mx, my, x + 108, ry, 40, 14, zone.enabled() ? "On" : "Off",
                    "Switch this zone on or off. Off: the workers leave it alone.", () -> RtsClient.sendZone(2, id));
            textButton(g, mx, my, x + 152, ry, 38, 14, "Delete", "Remove this zone for good.", () -> RtsClient.sendZone(1, id));
        }
        return h;
    }

    /* ---------- management panels ---------- */

    /**
     * One row per job: what it is (and its dimensions), how far along it is,
     * and an x to cancel it.
     */
    private int drawTasksPanel(GuiGraphics g, int mx, int my, int y) {
        List<TaskInfo> tasks = RtsClient.tasks();
        // 24 pixels per job for the name line and the progress line. Three jobs give 22 + 72 = 94.
        int rows = Math.min(tasks.size(), 8), x = 8, w = 210, h = 22 + Math.max(1, rows) * 24;
        panel(g, x, y, w, h);
        g.drawString(font, "Jobs", x + 6, y + 6, 0xFFFFFF, true);
        if (tasks.isEmpty()) {
            g.drawString(font, "No jobs. Pick a tool and drag out an area.", x + 6, y + 22, 0xAAAAAA, false);
            return h;
        }
        for (int i = 0; i < rows; i++) {
            TaskInfo t = tasks.get(i);
            int ry = y + 20 + i * 24;
            String name = switch (t.type()) {
                case 0 -> (t.label().equals("trees") ? "Chop " : "Dig ") + size(t);
                case 1 -> "Build " + size(t) + (t.shape() == 1 ? " walls" : "");
                case 2 -> t.label();
                case 3 -> "Farm " + size(t);
                case 5 -> "Harvest " + size(t);
                case 6 -> "Chests " + size(t);
                default -> ("water".equals(t.label()) ? "Water " : "lava".equals(t.label()) ? "Lava " : "Drain ") + size(t);
            };
            // Names past 22 characters are cut to 21 plus an ellipsis.
            if (name.length() > 22) name = name.substring(0, 21) + "...";
            g.drawString(font, name, x + 6, ry, taskColor(t), false);
            g.drawString(font, t.done() + "/" + t.total(), x + 6, ry + 11, 0xCCCCCC, false);
            // The bar runs from x+100 to 28 pixels short of the right edge, leaving room for the
            // cancel button: 82 pixels.
            int barX = x + 100, barW = w - 100 - 28;
            g.fill(barX, ry + 12, barX + barW, ry + 17, 0xFF000000);
            // A job with zero total shows an empty bar and avoids dividing by zero. done 5 of 20
            // fills 82 × 5 / 20 = 20 pixels.
            int filled = t.total() == 0 ? 0 : barW * t.done() / t.total();
            g.fill(barX, ry + 12, barX + filled, ry + 17, taskColor(t));
            final int id = t.id();
            textButton(g, mx, my, x + w - 24, ry, 18, 16, "x", "Cancel this job", () -> RtsClient.sendCancelTask(id));
        }
        return h;
    }

    /**
     * The shopping list: what the jobs still need, laid next to what is there,
     * and what is still missing from the storage.
     */
    private int drawMaterialsPanel(GuiGraphics g, int y) {
        List<MaterialsPayload.Line> needs = RtsClient.materialNeeds();
        List<MaterialsPayload.Line> missing = RtsClient.materialMissing();
        // Each list shows at most 7 rows; any needs beyond that collapse into a "+ n more" line.
        int x = 8, w = 210, needRows = Math.min(needs.size(), 7), missRows = Math.min(missing.size(), 7);
        boolean anyUnmet = false;
        // Records whether any need is above what storage holds, counting lines past the 7 shown.
        // It decides between the two "nothing missing" verdicts.
        for (MaterialsPayload.Line line : needs) anyUnmet |= line.have() < line.count();
        // Height is the header, the need rows with an optional 11-pixel overflow line, an 18-pixel
        // verdict line, and at least one missing row plus 4. For 3 needs and nothing missing: 22 +
        // 54 + 18 + 18 + 4 = 116.
        int h = 22 + (needs.isEmpty() ? 12 : needRows * 18 + (needs.size() > 7 ? 11 : 0))
                + 18 + Math.max(1, missRows) * 18 + 4;
        // With no needs the panel shows only a single line, so a fixed 36 replaces the computed
        // height.
        if (needs.isEmpty()) h = 36;
        panel(g, x, y, w, h);
        g.drawString(font, "Materials", x + 6, y + 6, 0xFFFFFF, true);
        if (needs.isEmpty()) {
            g.drawString(font, "Nothing to build right now.", x + 6, y + 21, 0xAAAAAA, false);
            return h;
        }
        int ry = y + 20;
        for (int i = 0; i < needRows; i++) {
            MaterialsPayload.Line line = needs.get(i);
            drawMaterialRow(g, x, ry, w, line.item(), line.have() + " / " + line.count(),
                    line.have() >= line.count() ? GREEN : 0xFFFFCC55);
            ry += 18;
        }
        if (needs.size() > 7) {
            g.drawString(font, "+ " + (needs.size() - 7) + " more", x + 26, ry, 0x999999, false);
            ry += 11;
        }
        // The verdict is the whole point: everything else is detail behind it.
        String verdict = RtsClient.materialsFree()
                ? "Creative: nothing is taken from the storage"
                : missing.isEmpty()
                ? (anyUnmet ? "Nothing missing: the workers will make the rest" : "Everything is in the storage")
                : "Still missing - bring these:";
        // The verdict is green whenever nothing is missing, creative included, and red when
        // something is.
        g.drawString(font, verdict, x + 6, ry + 4, missing.isEmpty() ? GREEN : RED, false);
        ry += 18;
        for (int i = 0; i < missRows; i++) {
            MaterialsPayload.Line line = missing.get(i);
            drawMaterialRow(g, x, ry, w, line.item(), "x" + line.count(), RED);
            ry += 18;
        }
        return h;
    }

    /**
     * The name gets whatever width the right-aligned count leaves: w - 30 - count width - 14. A
     * longer name is cut at the pixel limit and ends in two dots.
     */
    private void drawMaterialRow(GuiGraphics g, int x, int ry, int w, Item item, String count, int color) {
        ItemStack stack = new ItemStack(item);
        g.renderItem(stack, x + 6, ry - 3);
        String name = stack.getHoverName().getString();
        int room = w - 30 - font.width(count) - 14;
        if (font.width(name) > room) name = font.plainSubstrByWidth(name, room - font.width("..")) + "..";
        g.drawString(font, name, x + 26, ry + 1, 0xDDDDDD, false);
        g.drawString(font, count, x + w - 6 - font.width(count), ry + 1, color, false);
    }

    /** Settings that are not worth a panel of their own: just one number, the camera speed. */
    private void drawSettingsPanel(GuiGraphics g, int mx, int my, int y) {
        // The height 52 must match the 52 render uses when it works out where this panel goes.
        int x = 8, w = 176, h = 52;
        panel(g, x, y, w, h);
        g.drawString(font, "Settings", x + 6, y + 6, 0xFFFFFF, true);
        g.drawString(font, String.format("Camera speed  %.2fx", RtsClient.cameraSpeed()), x + 6, y + 20, 0xDDDDDD, false);
        textButton(g, mx, my, x + 6, y + 32, 40, 14, "-", "Slower camera", () -> RtsClient.adjustCameraSpeed(-0.1));
        textButton(g, mx, my, x + 50, y + 32, 40, 14, "+", "Faster camera", () -> RtsClient.adjustCameraSpeed(0.1));
        // Passes the gap to 1.0 as the delta, so an adjust that adds its argument lands at exactly
        // 1.00x.
        textButton(g, mx, my, x + 94, y + 32, 76, 14, "Reset", "Back to 1.00x", () -> RtsClient.adjustCameraSpeed(1.0 - RtsClient.cameraSpeed()));
    }

    /**
     * Sizes are inclusive of both corners: min x 0 and max x 2 give a width of 3.
     */
    private static String size(TaskInfo t) {
        return (t.max().getX() - t.min().getX() + 1) + "x" + (t.max().getY() - t.min().getY() + 1)
                + "x" + (t.max().getZ() - t.min().getZ() + 1);
    }

    /* ---------- overlays ---------- */

    /** A box with a health bar around a selected or hovered worker. */
    private void drawWorkerMarker(GuiGraphics g, Minecraft mc, WorkerEntity w, boolean selected) {
        // Projects the feet and a point just above the head. The frame height is their screen
        // distance, at least 10 pixels, and the width is 0.64 of the height.
        double[] head = RtsClient.project(mc, w.position().add(0, w.getBbHeight() + 0.1, 0));
        double[] feet = RtsClient.project(mc, w.position());
        if (head == null || feet == null) return;
        double h = Math.max(10, Math.abs(feet[1] - head[1]));
        int halfWidth = (int) (h * 0.32);
        int x1 = (int) feet[0] - halfWidth, x2 = (int) feet[0] + halfWidth;
        int y1 = (int) (feet[1] - h), y2 = (int) feet[1];
        g.renderOutline(x1, y1, x2 - x1, y2 - y1, selected ? GREEN : 0xFFFFFFFF);
        // Health, because losing a worker is otherwise invisible from up here.
        float hp = Math.max(0, Math.min(1, w.getHealth() / w.getMaxHealth()));
        g.fill(x1, y2 + 2, x2, y2 + 4, 0xFF000000);
        g.fill(x1, y2 + 2, x1 + (int) ((x2 - x1) * hp), y2 + 4, hp > 0.5f ? GREEN : RED);
    }

    /** A mark above the worker's head: a yellow z for activity 0, a red ! for activity 3. */
    private void drawActivity(GuiGraphics g, Minecraft mc, List<WorkerEntity> workers) {
        for (WorkerEntity w : workers) {
            int activity = w.activity();
            // Only activities 0 and 3 get a mark; every other value is skipped.
            if (activity != 0 && activity != 3) continue;
            // 0.45 above the body, so the mark clears the worker frame's top edge.
            double[] c = RtsClient.project(mc, w.position().add(0, w.getBbHeight() + 0.45, 0));
            if (c == null) continue;
            String mark = activity == 0 ? "z" : "!";
            g.drawString(font, mark, (int) c[0] - font.width(mark) / 2, (int) c[1],
                    activity == 0 ? YELLOW : RED, true);
        }
    }

    /** Every active job stays visible: an invisible job is a job you forget. */
    private void drawTasks(GuiGraphics g, Minecraft mc) {
        for (TaskInfo t : RtsClient.tasks()) {
            // Keeps the task color but swaps its alpha for 0xAA, so job frames are lighter than
            // the area being drawn.
            int color = (taskColor(t) & 0x00FFFFFF) | 0xAA000000;
            drawBlockBox(g, mc, t.min(), t.max(), color);
            double[] c = RtsClient.project(mc, new Vec3(
                    (t.min().getX() + t.max().getX() + 1) / 2.0,
                    t.max().getY() + 1.4,
                    (t.min().getZ() + t.max().getZ() + 1) / 2.0));
            if (c == null) continue;
            // Whole percent by integer division, so 1 of 3 shows 33%. A total of zero or less
            // shows 100%.
            String text = (t.total() <= 0 ? 100 : t.done() * 100 / t.total()) + "%";
            // The label forces full alpha, so its text stays opaque even if the color has none.
            g.drawString(font, text, (int) c[0] - font.width(text) / 2, (int) c[1], taskColor(t) | 0xFF000000, true);
        }
    }

    /** Tree mode: the logs of the tree that would be cut if you clicked here. */
    private void drawTreePreview(GuiGraphics g, Minecraft mc, int mx, int my, boolean hudHover) {
        // Over a panel neither the hover nor the preview updates, and nothing is drawn.
        if (hudHover) return;
        RtsClient.updateTreeHover(mc, mx, my);
        if (!RtsClient.treeHovered()) return;
        Set<BlockPos> logs = RtsClient.treeLogs();
        if (logs.isEmpty()) return;
        // Draw the outline, not fill the tree: the user still has to see what it is.
        int shown = 0;
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos p : logs) {
            minX = Math.min(minX, p.getX()); minY = Math.min(minY, p.getY()); minZ = Math.min(minZ, p.getZ());
            maxX = Math.max(maxX, p.getX()); maxY = Math.max(maxY, p.getY()); maxZ = Math.max(maxZ, p.getZ());
            // Cap the wireframe at 60 log boxes.
            if (shown++ < 60) drawBlockBox(g, mc, p, p, GREEN);
        }
        BlockPos lo = new BlockPos(minX, minY, minZ), hi = new BlockPos(maxX, maxY, maxZ);
        // GREEN with its alpha replaced by 0x88: a fainter frame around the whole tree.
        drawBlockBox(g, mc, lo, hi, 0x88550000 | (GREEN & 0xFFFFFF));
        // The label hangs 1.5 blocks above the bottom centre of the top corner.
        double[] c = RtsClient.project(mc, Vec3.atBottomCenterOf(hi).add(0.0, 1.5, 0.0));
        if (c != null) {
            String text = logs.size() + " logs - click to cut";
            g.drawString(font, text, (int) c[0] - font.width(text) / 2, (int) c[1], GREEN, true);
        }
    }

    /** While editing: the footprint itself, red when the materials are lacking. */
    private void drawArea(GuiGraphics g, Minecraft mc, int mx, int my, boolean hudHover) {
        // Select mode has no area to preview; tree mode has its own preview.
        if (RtsClient.mode() == RtsClient.Mode.SELECT) return;
        if (RtsClient.mode() == RtsClient.Mode.TREE) { drawTreePreview(g, mc, mx, my, hudHover); return; }
        // Over a panel the hover is not updated, so the preview keeps the last corner it had.
        if (!hudHover) RtsClient.updateAreaHover(mc, mx, my);
        BlockPos start = RtsClient.areaStart();
        BlockPos end = RtsClient.areaEnd();
        if (end == null) return;
        // Red when the area lacks materials: it can be drawn but it will wait.
        boolean lacking = RtsClient.areaLacksMaterials();
        int color = lacking ? RED : areaColor();
        // Before the first corner is set, only the block under the cursor is outlined.
        if (start == null) { drawBlockBox(g, mc, end, end, color); return; }
        drawBlockBox(g, mc, start, end, color);
        int sx = Math.abs(start.getX() - end.getX()) + 1;
        // Farm, harvest and storage always count one layer, whatever the two corners' heights.
        int sy = RtsClient.mode() == RtsClient.Mode.FARM || RtsClient.mode() == RtsClient.Mode.HARVEST || RtsClient.mode() == RtsClient.Mode.STORAGE ? 1 : Math.abs(start.getY() - end.getY()) + 1;
        int sz = Math.abs(start.getZ() - end.getZ()) + 1;
        // The block count comes from AreaTask with the same area type and shape, so it counts the
        // blocks the job will cover; walls-only counts the shell.
        int blocks = AreaTask.cellCount(RtsClient.areaType(), AreaTask.Shape.values()[RtsClient.shape()], start, end);
        String text = sx + " x " + sy + " x " + sz + "  =  " + blocks + " blocks";
        Item item = RtsClient.buildItem();
        // Only build and farm show a stock count of the selected item, or "(free)" in creative.
        if ((RtsClient.mode() == RtsClient.Mode.BUILD || RtsClient.mode() == RtsClient.Mode.FARM) && item != null) {
            text += RtsClient.freeMaterials() ? "   (free)" : "   (have " + RtsClient.inventoryCount(item) + ")";
        }
        // The label is centred over the area, 1.5 blocks above its higher corner.
        double[] c = RtsClient.project(mc, new Vec3(
                (start.getX() + end.getX()) / 2.0 + 0.5,
                Math.max(start.getY(), end.getY()) + 1.5,
                (start.getZ() + end.getZ()) / 2.0 + 0.5));
        if (c != null) g.drawString(font, text, (int) c[0] - font.width(text) / 2, (int) c[1], color, true);
    }

    /** The blueprint, drawn where the workers will build it. */
    private void drawGhost(GuiGraphics g, Minecraft mc, int mx, int my, boolean hudHover) {
        BlueprintEntry e = RtsClient.placeEntry();
        if (e == null) return;
        if (!hudHover) RtsClient.updateAreaHover(mc, mx, my);
        BlockPos spot = RtsClient.placeHover();
        if (spot == null) return;
        // The origin derives from the hovered spot. The far corner adds each size minus one: a
        // 5×3×7 plan at (0,64,0) reaches (4,66,6).
        BlockPos origin = RtsClient.placeOrigin(spot);
        BlockPos far = origin.offset(RtsClient.placeSizeX() - 1, e.sy() - 1, RtsClient.placeSizeZ() - 1);
        int color = RtsClient.placeLacksMaterials() ? RED : CYAN;
        drawBlockBox(g, mc, origin, far, color);
        // A thin frame at the hovered height plus the lift.
        drawBlockBox(g, mc, new BlockPos(origin.getX(), spot.getY() + RtsClient.placeLift(), origin.getZ()),
                new BlockPos(far.getX(), spot.getY() + RtsClient.placeLift(), far.getZ()), 0x88FFFFFF);
        // The label is centred over the plan's footprint, 2 blocks above its top.
        double[] c = RtsClient.project(mc, new Vec3(origin.getX() + RtsClient.placeSizeX() / 2.0, far.getY() + 2.0, origin.getZ() + RtsClient.placeSizeZ() / 2.0));
        if (c != null) {
            String text = e.name() + "  " + e.blocks() + " blocks" + (RtsClient.placeLacksMaterials() ? "  (missing materials)" : "");
            g.drawString(font, text, (int) c[0] - font.width(text) / 2, (int) c[1], color, true);
        }
    }

    /** A soft ring on the ground: cheap, and it reads even at close range. */
    private void drawGround(GuiGraphics g, Minecraft mc, Vec3 at, int color) {
        // The ring's radius is the screen length of 0.3 blocks, at least 3 pixels. A 2r × 1.2r
        // outline stands in for a flattened circle.
        double[] c = RtsClient.project(mc, at.add(0, 0.05, 0));
        double[] e = RtsClient.project(mc, at.add(0.3, 0.05, 0));
        if (c == null || e == null) return;
        int r = (int) Math.max(3, Math.abs(e[0] - c[0]));
        g.renderOutline((int) c[0] - r, (int) (c[1] - r * 0.6), r * 2, (int) (r * 1.2), color);
    }

    /** One planned leg, skipped when either end does not project onto the screen. */
    private void drawSegment(GuiGraphics g, Minecraft mc, Vec3 a, Vec3 b, int color) {
        double[] pa = RtsClient.project(mc, a);
        double[] pb = RtsClient.project(mc, b);
        if (pa != null && pb != null) line(g, pa, pb, color);
    }

    /**
     * For every selected worker: his queued orders, drawn as the route itself,
     * plus the leg a shift-click would add and where a shot would land.
     */
    private void drawPlans(GuiGraphics g, Minecraft mc, int mx, int my, boolean hudHover) {
        // The existing order: one line per worker along his whole route.
        int drawn = 0;
        List<Vec3> ends = new ArrayList<>();
        // Plans are keyed by entity id; only selected ids that resolve to a loaded worker are
        // drawn.
        for (Map.Entry<Integer, List<RtsClient.Plan>> entry : RtsClient.plans().entrySet()) {
            if (!RtsClient.isSelected(entry.getKey())) continue;
            if (!(mc.level.getEntity(entry.getKey()) instanceof WorkerEntity w)) continue;
            // The count rises only for workers that pass both filters, so at most 24 routes are
            // drawn.
            if (++drawn > 24) break; // a pile of orders must not bury the whole view
            // Routes float 0.3 above the ground so the lines are not hidden in the blocks.
            Vec3 prev = w.position().add(0, 0.3, 0);
            for (RtsClient.Plan plan : entry.getValue()) {
                Vec3 to = plan.pos();
                int kind = plan.kind();
                // An order of kind 1 follows its target's current position when that entity is
                // loaded and alive, otherwise its stored position. Kind 0 rings are green and
                // others orange-red.
                if (kind == 1) {
                    Entity e = mc.level.getEntity(plan.entityId());
                    if (e instanceof LivingEntity living) to = living.position();
                }
                Vec3 lifted = to.add(0, 0.3, 0);
                drawSegment(g, mc, prev, lifted, GREEN);
                // The ring where the order takes effect.
                drawGround(g, mc, to, kind == 0 ? GREEN : 0xFFFF7755);
                // Each leg starts where the previous one ended, so the queue reads as one
                // connected route.
                prev = lifted;
            }
            ends.add(prev);
        }
        // The planned leg, anchored at the last stop already set.
        if (hasShiftDown() && RtsClient.mode() == RtsClient.Mode.SELECT && !hudHover && RtsClient.selectedCount() > 0) {
            // The leg preview needs Shift, select mode, a selection and a cursor off the panels,
            // the same conditions under which a right-click queues a move.
            BlockHitResult hit = RtsClient.pickBlock(mc, mx, my);
            if (hit.getType() == HitResult.Type.BLOCK) {
                // The target is the air cell next to the clicked face, at its bottom centre, which
                // is the same cell issueOrder sends.
                Vec3 spot = Vec3.atBottomCenterOf(hit.getBlockPos().relative(hit.getDirection()));
                int n = 0;
                for (WorkerEntity w : RtsClient.workers(mc)) {
                    // Past 24 selected workers the rest are skipped.
                    if (!RtsClient.isSelected(w.getId()) || ++n > 24) continue;
                    var list = RtsClient.plans().get(w.getId());
                    Vec3 from = w.position().add(0, 0.3, 0);
                    // With queued orders the new leg starts at the last queued stop, because a
                    // shift order is appended after it.
                    if (list != null && !list.isEmpty()) {
                        RtsClient.Plan last = list.get(list.size() - 1);
                        from = last.pos().add(0, 0.3, 0);
                    }
                    drawSegment(g, mc, from, spot.add(0, 0.3, 0), 0x9055FF55);
                }
                drawGround(g, mc, spot, GREEN);
            }
        }
        // Shoot-the-ground: where the shot lands.
        if (RtsClient.mode() == RtsClient.Mode.SELECT && RtsClient.attackStyle() != AttackOrder.SWORD
                && !hudHover && (RtsClient.groundFire() || hasAltDown()) && RtsClient.selectedCount() > 0) {
            // Shown only when a ranged style is armed and ground fire is on or Alt is held, the
            // same test issueOrder uses to shoot instead of move.
            BlockHitResult hit = RtsClient.pickBlock(mc, mx, my);
            if (hit.getType() == HitResult.Type.BLOCK) {
                BlockPos cell = hit.getBlockPos().relative(hit.getDirection());
                drawBlockBox(g, mc, cell, cell, RED);
                double[] c = RtsClient.project(mc, Vec3.atBottomCenterOf(cell).add(0, 1.5, 0));
                if (c != null) {
                    // The end crystal style says blast, and the bow says shoot.
                    String text = RtsClient.attackStyle() == AttackOrder.CRYSTAL ? "Blast here" : "Shoot here";
                    g.drawString(font, text, (int) c[0] - font.width(text) / 2, (int) c[1], RED, true);
                }
            }
        }
    }

    /** Where the selected workers were ordered to: the empty position, not the body. */
    private void drawOrderMarker(GuiGraphics g, Minecraft mc) {
        BlockPos pos = RtsClient.orderMarker();
        if (pos == null) return;
        // The ring sits at the block's centre, 0.02 above its floor.
        Vec3 centre = new Vec3(pos.getX() + 0.5, pos.getY() + 0.02, pos.getZ() + 0.5);
        double[] c = RtsClient.project(mc, centre);
        double[] e = RtsClient.project(mc, centre.add(0.5, 0, 0));
        if (c == null || e == null) return;
        // Half a block on screen, at least 4 pixels.
        int r = (int) Math.max(4, Math.abs(e[0] - c[0]));
        // The alpha falls with the ticks the marker has left.
        int alpha = Math.min(255, 20 + RtsClient.orderMarkerTicksLeft() * 10);
        int color = (alpha << 24) | 0x55FF55;
        g.renderOutline((int) c[0] - r, (int) (c[1] - r * 0.6), r * 2, (int) (r * 1.2), color);
    }

    /* ---------- input ---------- */

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // In build mode the search field, the hotbar and the grid take the click first.
        if (RtsClient.mode() == RtsClient.Mode.BUILD) {
            // Only a left click on the visible search field focuses it, and that click is
            // consumed.
            if (button == 0 && this.showGrid && inside(this.filterArea, mouseX, mouseY)) {
                this.filterFocused = true;
                return true;
            }
            // Any other click in build mode unfocuses the field, so the hotkeys work again.
            this.filterFocused = false;
            // Left down starts a drag: press on a slot to grab it, release on another to swap.
            if (button == 0) {
                // Hotbar slots are tested before grid cells; a press on either only starts a drag
                // and goes no further.
                for (SlotBox b : hotbarBoxes) if (b.contains(mouseX, mouseY)) {
                    startDrag(b, b.index(), mouseX, mouseY);
                    return true;
                }
                for (SlotBox b : gridBoxes) if (b.contains(mouseX, mouseY)) {
                    startDrag(b, -1, mouseX, mouseY);
                    return true;
                }
            } else if (button == 1) {
                for (SlotBox b : hotbarBoxes) if (b.contains(mouseX, mouseY)) {
                    // A right click on a hotbar slot empties it.
                    RtsClient.setHotbar(b.index(), null);
                    return true;
                }
            }
        }
        // Only the left button runs a button's action. A right click on a button falls to overHud
        // below and is consumed without effect.
        for (UiButton b : buttons) {
            if (button == 0 && b.contains(mouseX, mouseY)) {
                b.action().run();
                return true;
            }
        }
        // Anything under our panels behaves as if the world were not there: clicks the
        // buttons missed must not reach the world.
        if (overHud(mouseX, mouseY)) return true;
        RtsClient.Mode mode = RtsClient.mode();
        if (button == 0) {
            // In select mode a left press starts the rubber band; the release decides between a
            // click and a box.
            if (mode == RtsClient.Mode.SELECT) {
                selecting = true;
                startX = curX = mouseX;
                startY = curY = mouseY;
            } else if (mode == RtsClient.Mode.TREE) {
                RtsClient.clickTree();
            } else {
                // Other tools set an area corner, or place a blueprint in place mode.
                RtsClient.clickArea();
            }
            return true;
        }
        if (button == 1) {
            // Right click first cancels an area in progress, then leaves blueprint placement, and
            // only then gives an order.
            if (RtsClient.hasArea()) RtsClient.cancelArea();
            else if (mode == RtsClient.Mode.PLACE) RtsClient.setMode(RtsClient.Mode.SELECT);
            else issueOrder(mouseX, mouseY);
            return true;
        }
        if (button == 2) {
            // The middle button starts camera rotation; mouseDragged feeds the motion and
            // mouseReleased stops it.
            rotating = true;
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging && button == 0) {
            // Once the 4-pixel threshold is crossed the drag stays a drag, even if the cursor
            // comes back.
            dragMoved |= Math.hypot(mouseX - dragStartX, mouseY - dragStartY) > 4;
            return true;
        }
        if (button == 0 && selecting) {
            curX = mouseX;
            curY = mouseY;
            return true;
        }
        if (button == 2 && rotating) {
            // Horizontal motion turns faster than vertical: 0.15 against 0.10 per pixel.
            RtsClient.rotate(dragX * 0.15, dragY * 0.10);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // A slot drag takes the release before the rubber band, which cannot be active at the same
        // time.
        if (dragging && button == 0) { finishDrag(mouseX, mouseY); return true; }
        if (button == 0 && selecting) {
            selecting = false;
            curX = mouseX;
            curY = mouseY;
            // Shift at release time, not at press time, decides whether the selection is added to.
            finishSelection(hasShiftDown());
            return true;
        }
        if (button == 2) {
            rotating = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The inventory: over the open grid it scrolls the items, over the hotbar it
        // turns through the slots.
        if (RtsClient.mode() == RtsClient.Mode.BUILD) {
            if (this.showGrid && inside(this.gridArea, mouseX, mouseY)) {
                // Scrolling up moves the grid toward the top. The value is clamped on the next
                // drawGrid.
                this.gridScroll -= (int) Math.signum(scrollY);
                return true;
            }
            if (inside(this.hotbarArea, mouseX, mouseY)) {
                // Scrolling up selects the previous slot and scrolling down the next.
                RtsClient.selectHotbar(RtsClient.hotbarSelected() + (scrollY > 0 ? -1 : 1));
                return true;
            }
        }
        // Orienting and lifting the plan.
        if (RtsClient.mode() == RtsClient.Mode.PLACE && hasShiftDown()) {
            RtsClient.rotateBlueprint(scrollY > 0 ? 1 : -1);
        } else if (hasControlDown() && (RtsClient.hasArea() || RtsClient.mode() == RtsClient.Mode.PLACE)) {
            RtsClient.adjustLift(scrollY > 0 ? 1 : -1);
        } else if (hasAltDown() && RtsClient.canAdjustDepth()) {
            RtsClient.adjustDepth(scrollY > 0 ? 1 : -1);
        } else {
            RtsClient.zoom(minecraft, mouseX, mouseY, scrollY);
        }
        // The scroll is always consumed, so nothing behind the screen receives it.
        return true;
    }

    /** The search field eats the text while it has focus. */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (this.filterFocused && this.showGrid && RtsClient.mode() == RtsClient.Mode.BUILD) {
            // A plain char field: only visible characters land in it, and a length
            // cap keeps one mistaken hold-down from filling the screen.
            if (codePoint >= 32 && codePoint != 127 && this.gridFilter.length() < 24) {
                this.gridFilter += codePoint;
                this.gridScroll = 0; // a new search starts at the top
            }
            return true;
        }
        // Without focus the character goes to the base Screen handling.
        return super.charTyped(codePoint, modifiers);
    }

    private static boolean inside(int[] area, double mx, double my) {
        // A zero width means the area was not drawn, so nothing is inside it.
        return area[2] > 0 && mx >= area[0] && mx < area[0] + area[2] && my >= area[1] && my < area[1] + area[3];
    }

    private void startDrag(SlotBox box, int fromSlot, double mx, double my) {
        dragging = true;
        dragMoved = false;
        // The item may be null when the press was on an empty hotbar slot.
        dragItem = box.item();
        dragFromSlot = fromSlot;
        dragStartX = mx;
        dragStartY = my;
    }

    private void finishDrag(double mx, double my) {
        // The drag state is cleared before anything is applied, so a failing call below cannot
        // leave a drag stuck on.
        dragging = false;
        Item item = dragItem;
        int from = dragFromSlot;
        dragItem = null;
        dragFromSlot = -1;
        // Drop target: the hotbar slot under the cursor, if any.
        SlotBox target = null;
        // Only hotbar slots are drop targets; the grid cannot receive an item.
        for (SlotBox b : hotbarBoxes) if (b.contains(mx, my)) target = b;
        if (dragMoved) {
            if (target != null) {
                // Dropping on the same slot does nothing except select it; dropping on another
                // hotbar slot swaps the two.
                if (from >= 0) {
                    // Swap two hotbar slots.
                    if (target.index() != from) RtsClient.swapHotbar(from, target.index());
                } else if (item != null) {
                    RtsClient.setHotbar(target.index(), item);
                }
                RtsClient.selectHotbar(target.index()); // the slot you just moved to is the active one
            } else if (from >= 0) {
                // A hotbar item dragged off the hotbar is cleared; a grid item dropped elsewhere
                // is discarded.
                RtsClient.setHotbar(from, null); // dragged off = cleared
            }
        } else {
            // No drag: a click on a hotbar slot selects it, a click in the grid
            // puts the item into the selected slot.
            if (from >= 0) RtsClient.selectHotbar(from);
            else if (item != null) RtsClient.setHotbar(RtsClient.hotbarSelected(), item);
        }
        dragMoved = false;
    }

    private void finishSelection(boolean additive) {
        Minecraft mc = minecraft;
        if (mc == null || mc.level == null) return;
        // The same 4-pixel threshold as the rectangle drawn in render.
        boolean dragged = Math.hypot(curX - startX, curY - startY) > 4;
        if (!dragged) {
            WorkerEntity hit = RtsClient.pickWorker(mc, curX, curY);
            if (hit == null) {
                // A plain click on empty ground clears the selection; with Shift it keeps it.
                if (!additive) RtsClient.clearSelection();
            } else if (additive) {
                // With Shift a clicked worker is toggled in or out; without it the clicked worker
                // becomes the only one selected.
                RtsClient.toggle(hit.getId());
            } else {
                RtsClient.select(hit.getId());
            }
            return;
        }

        double x1 = Math.min(startX, curX), x2 = Math.max(startX, curX);
        double y1 = Math.min(startY, curY), y2 = Math.max(startY, curY);
        List<Integer> inside = new ArrayList<>();
        for (WorkerEntity w : RtsClient.workers(mc)) {
            // A worker counts as inside when the centre of its body projects into the rectangle;
            // workers that do not project are left out.
            double[] p = RtsClient.project(mc, w.position().add(0, w.getBbHeight() * 0.5, 0));
            if (p != null && p[0] >= x1 && p[0] <= x2 && p[1] >= y1 && p[1] <= y2) inside.add(w.getId());
        }
        // Without Shift the box replaces the selection; with Shift it adds to it.
        RtsClient.addAll(inside, !additive);
    }

    /** Right click: mount a vehicle, attack a target, shoot the ground, or move there. */
    private void issueOrder(double mouseX, double mouseY) {
        Minecraft mc = minecraft;
        if (mc == null || mc.level == null) return;
        // A boat or a horse under the cursor means "get in". Ctrl still walks
        // to the spot on purpose.
        if (!hasControlDown()) {
            Entity vehicle = RtsClient.pickVehicle(mc, mouseX, mouseY);
            if (vehicle != null) {
                RtsClient.sendMount(vehicle, hasShiftDown());
                return;
            }
        }
        // A living target comes next: it is attacked.
        LivingEntity target = RtsClient.pickTarget(mc, mouseX, mouseY);
        if (target != null) {
            RtsClient.sendAttack(target, hasShiftDown());
            return;
        }

        BlockHitResult hit = RtsClient.pickBlock(mc, mouseX, mouseY);
        // A miss into the sky gives no order at all.
        if (hit.getType() != HitResult.Type.BLOCK) return;
        // The order goes to the air cell next to the clicked face, so the workers stand on the
        // block, not inside it.
        BlockPos cell = hit.getBlockPos().relative(hit.getDirection());
        // With the bow or the end crystal, a right-click on the floor shoots at that
        // floor when ground fire is on or Alt is held. Otherwise the workers move there.
        if (RtsClient.attackStyle() != AttackOrder.SWORD && (RtsClient.groundFire() || hasAltDown())) {
            // Shift appends to the queue in every branch instead of replacing it.
            RtsClient.sendAttackGround(cell, hasShiftDown());
        } else {
            RtsClient.sendMove(cell, hasShiftDown());
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        Minecraft mc = minecraft;
        // A focused search field owns the keyboard: Backspace must edit the text,
        // and the command hotkeys must not fire while somebody is typing in it.
        if (this.filterFocused) {
            if (RtsClient.mode() == RtsClient.Mode.BUILD && this.showGrid) {
                if (keyCode == InputConstants.KEY_BACKSPACE) {
                    // Backspace removes one character and restarts the list at the top.
                    if (!this.gridFilter.isEmpty()) this.gridFilter = this.gridFilter.substring(0, this.gridFilter.length() - 1);
                    this.gridScroll = 0;
                } else if (keyCode == InputConstants.KEY_RETURN || keyCode == InputConstants.KEY_NUMPADENTER
                        || keyCode == InputConstants.KEY_ESCAPE) {
                    // Enter and Escape only unfocus the field; the filter text stays, and Escape
                    // does not close the screen here.
                    this.filterFocused = false; // close the field, keep the filter
                }
                return true; // everything else comes in through charTyped
            }
            this.filterFocused = false;
        }
        // Escape goes one step back each press: cancel the area in progress, then return to
        // select, then close.
        if (keyCode == InputConstants.KEY_ESCAPE) {
            if (RtsClient.hasArea()) RtsClient.cancelArea();
            else if (RtsClient.mode() != RtsClient.Mode.SELECT) RtsClient.setMode(RtsClient.Mode.SELECT);
            else onClose();
            return true;
        }
        // R and Tab close the screen.
        if (keyCode == InputConstants.KEY_R || keyCode == InputConstants.KEY_TAB) {
            onClose();
            return true;
        } else if (keyCode == InputConstants.KEY_C) {
            RtsClient.setMode(RtsClient.Mode.SELECT);
            return true;
        } else if (keyCode == InputConstants.KEY_V) {
            toggleTool(RtsClient.Mode.DIG);
            return true;
        } else if (keyCode == InputConstants.KEY_B) {
            toggleTool(RtsClient.Mode.BUILD);
            return true;
        } else if (keyCode == InputConstants.KEY_H) {
            toggleTool(RtsClient.Mode.FARM);
            return true;
        } else if (keyCode == InputConstants.KEY_M) {
            RtsClient.toggleGroundFire();
            return true;
        } else if (keyCode == InputConstants.KEY_N) {
            toggleTool(RtsClient.Mode.STORAGE);
            return true;
        } else if (keyCode == InputConstants.KEY_O) {
            RtsClient.cycleAttackStyle();
            return true;
        } else if (keyCode == InputConstants.KEY_I) {
            RtsClient.openScreen(new CraftingScreen());
            return true;
        } else if (keyCode == InputConstants.KEY_K) {
            toggleTool(RtsClient.Mode.HARVEST);
            return true;
        } else if (keyCode == InputConstants.KEY_Y) {
            toggleTool(RtsClient.Mode.TREE);
            return true;
        } else if (keyCode == InputConstants.KEY_J && RtsClient.mode() == RtsClient.Mode.HARVEST) {
            RtsClient.toggleReplant();
            return true;
        } else if (keyCode == InputConstants.KEY_L) {
            toggleTool(RtsClient.Mode.FLUID);
            return true;
        } else if (keyCode == InputConstants.KEY_J && RtsClient.mode() == RtsClient.Mode.FLUID) {
            RtsClient.setFluidKind((RtsClient.fluidKind() + 1) % 3);
            return true;
        } else if (keyCode == InputConstants.KEY_T) {
            RtsClient.toggleTrees();
            return true;
        } else if (keyCode == InputConstants.KEY_P) {
            toggleBlueprints();
            return true;
        } else if (keyCode == InputConstants.KEY_G) {
            RtsClient.toggleShape();
            return true;
        } else if (keyCode == InputConstants.KEY_COMMA) {
            RtsClient.rotateBlueprint(-1);
            return true;
        } else if (keyCode == InputConstants.KEY_PERIOD) {
            RtsClient.rotateBlueprint(1);
            return true;
        } else if (keyCode == InputConstants.KEY_PAGEUP) {
            RtsClient.adjustLift(1);
            return true;
        } else if (keyCode == InputConstants.KEY_PAGEDOWN) {
            RtsClient.adjustLift(-1);
            return true;
        } else if (keyCode == InputConstants.KEY_Z) {
            RtsClient.sendCancelTask(-1);
            return true;
        } else if (keyCode >= InputConstants.KEY_1 && keyCode <= InputConstants.KEY_9 && mc != null) {
            // Keys 1 through 9 map to groups 1 to 9; with Ctrl the current selection is stored
            // instead of recalled.
            int n = keyCode - InputConstants.KEY_1 + 1;
            if (hasControlDown()) RtsClient.saveGroup(n); // Ctrl stores the selection
            else {
                // A quick second press of the same number counts as a double tap.
                long now = System.currentTimeMillis();
                // The same number within 400 milliseconds counts as a double tap, which
                // recallGroup also uses to centre the group.
                boolean doubleTap = n == lastGroup && now - lastGroupTime < 400;
                RtsClient.recallGroup(mc, n, doubleTap);
                lastGroup = n;
                lastGroupTime = now;
            }
            return true;
        } else if (keyCode == InputConstants.KEY_X || keyCode == InputConstants.KEY_DELETE) {
            RtsClient.sendStop();
            return true;
        } else if (keyCode == InputConstants.KEY_U) {
            RtsClient.sendDismount();
            return true;
        } else if ((keyCode == InputConstants.KEY_HOME || keyCode == InputConstants.KEY_RBRACKET) && RtsClient.canAdjustDepth()) {
            RtsClient.adjustDepth(1);
            return true;
        } else if ((keyCode == InputConstants.KEY_END || keyCode == InputConstants.KEY_LBRACKET) && RtsClient.canAdjustDepth()) {
            RtsClient.adjustDepth(-1);
            return true;
        } else if ((keyCode == InputConstants.KEY_F || keyCode == InputConstants.KEY_HOME) && mc != null) {
            RtsClient.focusSelection(mc);
            return true;
        }
        // Keys not handled here go to the base Screen handling.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
