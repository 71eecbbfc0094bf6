/*
 * Turns a blueprint payload into a grid of cells, keeps only the filled cells, and records which
 * of their six faces touch empty space. Each frame, the cubes are sorted along the current view
 * direction and painted back to front as filled quads. Only faces that point toward the viewer and
 * are exposed are drawn, and everything above the selected layer is cut away. The grid is decoded
 * once, in the constructor. Sorting runs again only when yaw or pitch has changed since the last
 * sort.
 */
package com.prisato.client;

import com.prisato.network.BlueprintViewPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

/** Renders a blueprint as a small software-shaded 3D block model the player can orbit. */
public class BlueprintViewScreen extends Screen {

    /**
     * These are bit flags for a cube's face mask. A bit is set when the neighbouring cell in that
     * direction is empty or lies outside the grid.
     */
    private static final int TOP = 1, BOTTOM = 2, EAST = 4, WEST = 8, SOUTH = 16, NORTH = 32;

    private final BlueprintViewPayload data;
    private final Screen parent;
    /**
     * The coordinates are grid cells. The colour is a plain RGB map colour with no alpha; shade
     * adds full alpha when the face is drawn.
     */
    private record Cube(int x, int y, int z, int mask, int color) {}
    private final List<Cube> cubes = new ArrayList<>();
    /**
     * This is a copy of cubes that is re-sorted for each new camera angle, so cubes keeps its
     * build order.
     */
    private List<Cube> ordered = new ArrayList<>();
    /**
     * One matrix is reused for every face, and face overwrites all sixteen entries before each
     * use.
     */
    private final Matrix4f matrix = new Matrix4f();

    private float yaw = 35f;
    private float pitch = 38f;
    private float zoom = 1f;
    private int layer;
    private boolean tooBig;
    /**
     * NaN never equals any float, so the first render always sorts.
     */
    private float sortedYaw = Float.NaN;
    private float sortedPitch = Float.NaN;

    public BlueprintViewScreen(BlueprintViewPayload data, Screen parent) {
        super(Component.literal("3D View"));
        this.data = data;
        this.parent = parent;
        // The view starts at the top layer, which shows the whole build. The max keeps the layer
        // at 0 when sy is 0.
        this.layer = Math.max(0, data.sy() - 1);
        build();
    }

    private void build() {
        int sx = data.sx(), sy = data.sy(), sz = data.sz();
        // When runs is empty, tooBig is set and render shows only the message.
        if (data.runs().length == 0) { tooBig = true; return; } // no block data: too big to preview

        // Cell value 0 means empty, so palette entry i is stored as value i + 1. A map colour of 0
        // is replaced by a light blue so those blocks stay visible.
        int[] colors = new int[data.palette().length + 1];
        for (int i = 0; i < data.palette().length; i++) {
            Block block = Block.stateById(data.palette()[i]).getBlock();
            int c = block.defaultMapColor().col;
            colors[i + 1] = (c == 0) ? 0xA8C4DC : c;
        }

        // Cells are laid out y first, then z, then x. For example, with sx=3 and sz=2, cell (x=1,
        // y=1, z=0) sits at index (1*2+0)*3+1 = 7.
        int[] cells = new int[sx * sy * sz];
        int at = 0;
        // Runs are read as value and count pairs, and an odd trailing element is ignored. Decoding
        // stops once the grid is full, and cells left unfilled stay 0. For example, runs {2,3,0,1}
        // writes 2 into cells 0 to 2 and 0 into cell 3.
        for (int i = 0; i + 1 < data.runs().length && at < cells.length; i += 2) {
            int value = data.runs()[i], count = data.runs()[i + 1];
            for (int k = 0; k < count && at < cells.length; k++) cells[at++] = value;
        }
        for (int y = 0; y < sy; y++) {
            for (int z = 0; z < sz; z++) {
                for (int x = 0; x < sx; x++) {
                    int v = cells[(y * sz + z) * sx + x];
                    if (v == 0) continue;
                    int mask = 0;
                    if (empty(cells, x, y + 1, z)) mask |= TOP;
                    if (empty(cells, x, y - 1, z)) mask |= BOTTOM;
                    if (empty(cells, x + 1, y, z)) mask |= EAST;
                    if (empty(cells, x - 1, y, z)) mask |= WEST;
                    if (empty(cells, x, y, z + 1)) mask |= SOUTH;
                    if (empty(cells, x, y, z - 1)) mask |= NORTH;
                    cubes.add(new Cube(x, y, z, mask, colors[v]));
                }
            }
        }
        ordered = new ArrayList<>(cubes);
    }

    /**
     * A cell outside the grid counts as empty, so the outer faces of the build are always exposed.
     */
    private boolean empty(int[] cells, int x, int y, int z) {
        if (x < 0 || y < 0 || z < 0 || x >= data.sx() || y >= data.sy() || z >= data.sz()) return true;
        return cells[(y * data.sz() + z) * data.sx() + x] == 0;
    }

    @Override
    protected void init() {
        // The buttons sit along the bottom edge. Layer stays within 0 to sy - 1.
        int y = height - 24;
        addRenderableWidget(Button.builder(Component.literal("Layer -"), b -> layer = Math.max(0, layer - 1))
            .bounds(width / 2 - 125, y, 60, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Layer +"), b -> layer = Math.min(data.sy() - 1, layer + 1))
            .bounds(width / 2 - 62, y, 60, 18).build());
        addRenderableWidget(Button.builder(Component.literal("All"), b -> layer = data.sy() - 1)
            .bounds(width / 2 + 1, y, 40, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Back"), b -> onClose())
            .bounds(width / 2 + 45, y, 60, 18).build());
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened this view instead of simply closing.
        if (minecraft != null) minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Pitch is kept between 12 and 88 degrees, so the camera always looks down from above.
        if (button == 0) {
            yaw += (float) dragX * 0.7f;
            pitch = Math.max(12f, Math.min(88f, pitch - (float) dragY * 0.5f));
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each scroll step multiplies zoom, and the result stays between 0.3 and 6. For example,
        // one step up from 1 gives 1.12.
        zoom = Math.max(0.3f, Math.min(6f, zoom * (scrollY > 0 ? 1.12f : 0.89f)));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_LEFT) { yaw -= 15; return true; }
        if (keyCode == GLFW.GLFW_KEY_RIGHT) { yaw += 15; return true; }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The model and labels are painted in renderBackground; this override only passes the call
        // to the base render.
        super.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xF0101018);
        g.drawCenteredString(font, data.name() + "  (" + data.sx() + " x " + data.sy() + " x " + data.sz() + ")",
            width / 2, 6, 0xFFFFFF);
        if (tooBig) {
            g.drawCenteredString(font, "This blueprint is too big to preview.", width / 2, height / 2, 0xFF8888);
            return;
        }

        double ca = Math.cos(Math.toRadians(yaw)), sa = Math.sin(Math.toRadians(yaw));
        double ce = Math.cos(Math.toRadians(pitch)), se = Math.sin(Math.toRadians(pitch));

        // Only re-sort when the camera angle changed.
        if (yaw != sortedYaw || pitch != sortedPitch) {
            // The sort key is each cube's dot product with the view direction. Cubes with lower
            // values are painted first, and cubes with higher values are painted over them.
            double dx = ce * sa, dy = se, dz = ce * ca;
            ordered.sort(Comparator.comparingDouble(c -> c.x() * dx + c.y() * dy + c.z() * dz));
            sortedYaw = yaw;
            sortedPitch = pitch;
        }

        // This estimates the projected size, allowing about 1.42 per horizontal cell and 0.9 per
        // vertical cell. For example, a 10 x 5 x 10 build gives 14.2 + 4.5 = 18.7. The floor of 4
        // stops very small builds from being scaled up too far.
        double extent = Math.max(data.sx(), data.sz()) * 1.42 + data.sy() * 0.9;
        double scale = zoom * Math.min(width * 0.90, (height - 60) * 0.95) / Math.max(4, extent);
        // Positions are measured from the centre of the model, so it turns about its middle.
        double cx = data.sx() / 2.0, cy = data.sy() / 2.0, cz = data.sz() / 2.0;
        double sx0 = width / 2.0, sy0 = height / 2.0 - 6;

        // The light direction equals the view direction. Each lit flag therefore marks a face
        // whose normal points toward the viewer, and faces pointing away are never drawn.
        double ldx = ce * sa, ldy = se, ldz = ce * ca;
        boolean litTop = ldy > 0, litBottom = ldy < 0, litEast = ldx > 0, litWest = ldx < 0, litSouth = ldz > 0, litNorth = ldz < 0;

        for (Cube b : ordered) { // far -> near
            if (b.y() > layer) continue; // skip structure above the shown layer
            int mask = b.mask() | (b.y() == layer ? TOP : 0); // expose the cut as a floor
            int base = b.color();
            // Each call passes a corner offset inside the cell and two unit edges. Each face
            // direction always gets the same brightness factor.
            if (litTop && (mask & TOP) != 0) face(g, b, 0,1,0, 1,0,0, 0,0,1, shade(base, 1.0f), cx, cy, cz, ca, sa, ce, se, scale, sx0, sy0);
            if (litBottom && (mask & BOTTOM) != 0) face(g, b, 0,0,0, 1,0,0, 0,0,1, shade(base, 0.5f), cx, cy, cz, ca, sa, ce, se, scale, sx0, sy0);
            if (litEast && (mask & EAST) != 0) face(g, b, 1,0,0, 0,0,1, 0,1,0, shade(base, 0.62f), cx, cy, cz, ca, sa, ce, se, scale, sx0, sy0);
            if (litWest && (mask & WEST) != 0) face(g, b, 0,0,0, 0,0,1, 0,1,0, shade(base, 0.80f), cx, cy, cz, ca, sa, ce, se, scale, sx0, sy0);
            if (litSouth && (mask & SOUTH) != 0) face(g, b, 0,0,1, 1,0,0, 0,1,0, shade(base, 0.72f), cx, cy, cz, ca, sa, ce, se, scale, sx0, sy0);
            if (litNorth && (mask & NORTH) != 0) face(g, b, 0,0,0, 1,0,0, 0,1,0, shade(base, 0.88f), cx, cy, cz, ca, sa, ce, se, scale, sx0, sy0);
        }

        String info = "Layer " + (layer + 1) + " / " + data.sy() + "    drag: turn   scroll: zoom   arrows: rotate";
        g.drawCenteredString(font, info, width / 2, height - 38, 0xB0B0B0);
    }

    /**
     * Draws one face by mapping a 64x64 square into screen space with a pose transform.
     */
    private void face(GuiGraphics g, Cube b, int cx, int cy, int cz, int ux, int uy, int uz, int vx, int vy, int vz,
                      int color, double cx0, double cy0, double cz0, double ca, double sa, double ce, double se,
                      double scale, double sx0, double sy0) {
        // This is the face's corner, measured relative to the centre of the model.
        double ox = b.x() + cx - cx0, oy = b.y() + cy - cy0, oz = b.z() + cz - cz0;
        double[] o = project(ox, oy, oz, ca, sa, ce, se, scale, sx0, sy0);
        double[] u = project(ox + ux, oy + uy, oz + uz, ca, sa, ce, se, scale, sx0, sy0);
        double[] v = project(ox + vx, oy + vy, oz + vz, ca, sa, ce, se, scale, sx0, sy0);
        // JOML's set takes the values column by column. The first two columns stretch 64 local
        // units along the projected u and v edges, and the last column moves the origin to the
        // projected corner. The fill runs from -1 to 65 so that it slightly overlaps neighbouring
        // faces.
        matrix.set((float) ((u[0] - o[0]) / 64), (float) ((u[1] - o[1]) / 64), 0, 0,
                   (float) ((v[0] - o[0]) / 64), (float) ((v[1] - o[1]) / 64), 0, 0,
                   0, 0, 1, 0,
                   (float) o[0], (float) o[1], 0, 1);
        g.pose().pushPose();
        g.pose().mulPose(matrix);
        g.fill(-1, -1, 65, 65, color);
        g.pose().popPose();
    }

    private static double[] project(double x, double y, double z, double ca, double sa, double ce, double se,
                                    double scale, double sx, double sy) {
        // The point is turned by yaw about the vertical axis, then tilted by pitch. Depth is
        // dropped, so the projection is orthographic.
        double r0 = x * ca - z * sa;
        double r2 = x * sa + z * ca;
        double p1 = r2 * se - y * ce;
        return new double[]{sx + r0 * scale, sy + p1 * scale};
    }

    /**
     * Each channel is scaled and alpha is forced to opaque. For example, 0xA8C4DC at 0.5 gives red
     * 0x54, green 0x62 and blue 0x6E.
     */
    private static int shade(int rgb, float f) {
        int r = (int) (((rgb >> 16) & 0xff) * f);
        int gr = (int) (((rgb >> 8) & 0xff) * f);
        int b = (int) ((rgb & 0xff) * f);
        return 0xFF000000 | (r << 16) | (gr << 8) | b;
    }
}
