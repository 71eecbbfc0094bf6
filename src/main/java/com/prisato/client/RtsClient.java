package com.prisato.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.prisato.ClientConfig;
import com.prisato.Config;
import com.prisato.craft.PlaceableItems;
import com.prisato.entity.WorkerEntity;
import com.prisato.entity.order.MountOrder;
import com.prisato.network.AreaTaskPayload;
import com.prisato.network.AttackGroundPayload;
import com.prisato.network.AttackOrderPayload;
import com.prisato.network.AutoZonePayload;
import com.prisato.network.BlueprintDetailPayload;
import com.prisato.network.BlueprintEntry;
import com.prisato.network.BlueprintPlacePayload;
import com.prisato.network.CancelTaskPayload;
import com.prisato.network.ColonySyncPayload;
import com.prisato.network.CraftPayload;
import com.prisato.network.DismissWorkersPayload;
import com.prisato.network.DismountPayload;
import com.prisato.network.EnterRtsPayload;
import com.prisato.network.ExitRtsPayload;
import com.prisato.network.MaterialsPayload;
import com.prisato.network.MaterialsRequestPayload;
import com.prisato.network.MountOrderPayload;
import com.prisato.network.MoveOrderPayload;
import com.prisato.network.OpenInventoryPayload;
import com.prisato.network.StopOrderPayload;
import com.prisato.network.TableButtonPayload;
import com.prisato.network.TaskInfo;
import com.prisato.network.TreeCutPayload;
import com.prisato.network.ZoneInfo;
import com.prisato.task.AreaTask;
import com.prisato.task.TreeScanner;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Client side of RTS mode: the detached camera, picking, the selection and its
 * orders, the armed tool, blueprint placing, the build hotbar and the colony
 * mirror the server syncs. The player's body stays at the table.
 */
public final class RtsClient {
    private RtsClient() {}

    /** The armed tool. */
    public enum Mode { SELECT, DIG, BUILD, FARM, HARVEST, FLUID, STORAGE, PLACE, TREE, AUTO }

    /** One queued order of one worker: 0 move, 1 attack an entity, 2 shoot a place, 3 board a vehicle. */
    public record Plan(int kind, Vec3 pos, int entityId) {}

    private static final ResourceLocation AIR = BuiltInRegistries.ITEM.getKey(Items.AIR);
    private static final int MAX_IDS = 256;

    /* ---------- session ---------- */

    private static boolean active, suspend, returnPending, closing, typing;
    private static int suspendTicks, ticks, orderTick;
    private static BlockPos table;
    /** The camera: a client-only entity that is never added to the level. */
    private static Entity camera;
    private static Vec3 glide; // where the camera is flying to, if anywhere

    /* ---------- selection and orders ---------- */

    private static final Set<Integer> selected = new LinkedHashSet<>();
    @SuppressWarnings("unchecked")
    private static final Set<Integer>[] groups = new Set[10];
    private static final Map<Integer, List<Plan>> plans = new LinkedHashMap<>();
    private static BlockPos orderMarker;
    private static int markerTicks, attackStyle;
    private static boolean groundFire;

    /* ---------- tools ---------- */

    private static Mode mode = Mode.SELECT;
    private static BlockPos areaStart, areaHover;
    private static int lift, depth, shape, fluidKind, autoKind, mineStyle;
    private static boolean treesOnly, replant = true;
    private static BlockPos treeAt;
    private static Set<BlockPos> treeLogs = Set.of();

    private static BlueprintEntry placeEntry;
    private static BlockPos placeHover;
    private static int rotation, placeLift, placeDepth, ghostWait, ghostTries;
    private static boolean ghostBlocks = true;

    private static Item[] bar; // the build hotbar, loaded from the config on first use
    private static int hotbarSelected;
    private static Item seed;
    private static List<Item> placeables; // every placeable item, for creative

    /* ---------- colony mirror ---------- */

    private static ColonySyncPayload sync;
    private static MaterialsPayload materials;
    private static long lastMaterialsRequest;

    /* ======================= session ======================= */

    public static boolean isActive() { return active; }

    /** Starts RTS mode at this table: tells the server, detaches the camera and opens the screen. */
    public static void enter(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        if (active || mc.player == null || mc.level == null) return;
        // The packet goes out only after the early checks pass, so a refused entry sends nothing.
        PacketDistributor.sendToServer(new EnterRtsPayload(pos));
        active = true;
        table = pos.immutable();
        suspend = returnPending = closing = false;
        selected.clear();
        setMode(Mode.SELECT);
        // The camera starts behind and above the player, looking down.
        float yaw = mc.player.getYRot();
        double a = Math.toRadians(yaw);
        // Yaw 0 faces +z, so adding (sin, -cos) * 8 places the camera 8 blocks behind and 10
        // blocks above the eyes.
        Vec3 at = mc.player.getEyePosition().add(Math.sin(a) * 8, 10, -Math.cos(a) * 8);
        // The camera climbs up to 40 blocks to leave solid blocks. If none is free by then, it
        // stays where the climb ended.
        for (int i = 0; i < 40 && !free(mc, at.x, at.y, at.z); i++) at = at.add(0, 1, 0);
        camera = EntityType.MARKER.create(mc.level);
        camera.setPos(at.x, at.y, at.z);
        camera.setYRot(yaw);
        camera.setXRot(45);
        // Without this, the first frame would interpolate from the entity's default position.
        camera.setOldPosAndRot();
        mc.setCameraEntity(camera);
        mc.setScreen(new RtsScreen());
    }

    /** Leaves RTS mode (once): tells the server, gives the camera back and closes the screen. */
    public static void exit() {
        // The flag is read and cleared before the active check, so a stale value can never reach a
        // later exit.
        boolean fromScreen = closing; // the screen is already on its way out
        closing = false;
        if (!active) return;
        PacketDistributor.sendToServer(new ExitRtsPayload());
        leave(!fromScreen);
    }

    /** The server ended the session (refused, table gone, walked off, respawn). */
    public static void onServerEnded() {
        if (!active) return;
        leave(true);
        Minecraft.getInstance().gui.setOverlayMessage(Component.translatable("message.prisato.rts_ended"), false);
    }

    /** Logging out: forget everything without a word to the server. The hotbar lives in the config. */
    public static void reset() {
        leave(false);
        // Control groups survive exit and re-entry and are cleared only here.
        for (int i = 0; i < groups.length; i++) groups[i] = null;
    }

    private static void leave(boolean closeScreen) {
        Minecraft mc = Minecraft.getInstance();
        active = suspend = returnPending = false;
        // Gives the view back only if the RTS camera still holds it.
        if (mc.player != null && camera != null && mc.getCameraEntity() == camera) mc.setCameraEntity(mc.player);
        camera = null;
        glide = null;
        setMode(Mode.SELECT);
        selected.clear();
        plans.clear();
        orderMarker = null;
        sync = null;
        materials = null;
        lastMaterialsRequest = 0; // a new session asks at once
        // Closing calls RtsScreen.removed() -> exit(), which returns at once: no longer active.
        if (closeScreen && mc.screen instanceof RtsScreen) mc.setScreen(null);
    }

    /** True once after a sub-screen replaced the RTS screen: its removal is not an exit. */
    public static boolean consumeSuspend() {
        boolean s = suspend;
        suspend = false;
        // When no sub-screen was suspending RTS mode, this removal is the player leaving from the
        // screen itself. Flagging it makes exit() call leave(false), so it does not close a screen
        // that is already closing.
        closing = !s; // otherwise exit() follows, from RtsScreen.removed()
        return s;
    }

    public static boolean returnPending() { return returnPending; }
    public static void clearReturn() { returnPending = false; }

    /** Shows one of our own screens over RTS mode; the RTS screen comes back when it closes. */
    public static void openScreen(Screen s) {
        suspend = returnPending = true;
        settle();
        Minecraft.getInstance().setScreen(s);
    }

    /** Asks the server for the table's inventory screen. */
    public static void openInventory() {
        suspend = returnPending = true;
        suspendTicks = 0; // disarmed in tick() if the server never opens it
        settle();
        PacketDistributor.sendToServer(new OpenInventoryPayload());
    }

    /** Set by the RTS screen while its search field takes the keyboard. */
    public static void setTyping(boolean t) { typing = t; }

    /** 20 Hz while the RTS screen is up: camera flight, marker, plans and the selection kept fresh. */
    public static void tick(Minecraft mc) {
        if (!active || mc.level == null || camera == null) return;
        ticks++;
        // Takes the view back whenever something else has switched the camera entity.
        if (mc.getCameraEntity() != camera) mc.setCameraEntity(camera);
        // Counts from the zero set by openInventory. 40 ticks is two seconds at 20 Hz.
        if (suspend && ++suspendTicks > 40) suspend = returnPending = false; // the inventory never opened
        if (markerTicks > 0 && --markerTicks == 0) orderMarker = null;
        // Once a second, dead or foreign workers leave the selection and the groups, and the tree
        // under the cursor is scanned again.
        if (ticks % 20 == 0) {
            selected.removeIf(id -> worker(mc, id) == null);
            for (Set<Integer> g : groups) if (g != null) g.removeIf(id -> worker(mc, id) == null);
            treeAt = null; // trees change: look again
        }
        prunePlans(mc);
        // The hologram's blocks can be lost to the server's request throttle: ask again.
        if (mode == Mode.PLACE && placeEntry != null && ghostTries < 3 && GhostClient.blocks(rotation).isEmpty()
                && ++ghostWait >= 30) {
            ghostWait = 0;
            ghostTries++;
            GhostClient.request(placeEntry);
        }
        fly(mc);
    }

    /* ======================= camera ======================= */

    private static void fly(Minecraft mc) {
        // Each tick starts from where the last one ended, so rendering interpolates only this
        // tick's motion.
        camera.setOldPosAndRot();
        if (!typing) {
            long win = mc.getWindow().getWindow();
            // PgUp/PgDn raise the area or the plan while one is being drawn.
            boolean pages = !hasArea() && mode != Mode.PLACE;
            int forward = held(win, GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_UP) - held(win, GLFW.GLFW_KEY_S, GLFW.GLFW_KEY_DOWN);
            int right = held(win, GLFW.GLFW_KEY_D, GLFW.GLFW_KEY_RIGHT) - held(win, GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_LEFT);
            int up = held(win, GLFW.GLFW_KEY_SPACE, pages ? GLFW.GLFW_KEY_PAGE_UP : GLFW.GLFW_KEY_SPACE)
                    - (pages ? held(win, GLFW.GLFW_KEY_PAGE_DOWN) : 0);
            int turn = held(win, GLFW.GLFW_KEY_E) - held(win, GLFW.GLFW_KEY_Q);
            // 5 degrees per tick, 100 degrees a second.
            if (turn != 0) camera.setYRot(camera.getYRot() + turn * 5F);
            if (forward != 0 || right != 0 || up != 0) {
                glide = null;
                // Base speed is 0.6 blocks per tick times the configured speed, tripled with
                // Shift: 0.6, or 1.8 at speed 1.
                double speed = 0.6 * cameraSpeed() * (held(win, GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_RIGHT_SHIFT) * 2 + 1);
                double a = Math.toRadians(camera.getYRot());
                // Yaw 0 gives forward (0, 0, 1) and right (-1, 0, 0).
                double fx = -Math.sin(a), fz = Math.cos(a); // horizontal forward; right is (-fz, fx)
                moveCamera(mc, new Vec3((fx * forward - fz * right) * speed, up * speed, (fz * forward + fx * right) * speed));
            }
        }
        if (glide != null) {
            Vec3 d = glide.subtract(camera.position());
            Vec3 before = camera.position();
            // Each tick covers 35% of the remaining distance and snaps to the target once within
            // 0.3. The glide ends when the camera is blocked and moves less than 0.01.
            moveCamera(mc, d.length() < 0.3 ? d : d.scale(0.35));
            if (d.length() < 0.3 || camera.position().distanceTo(before) < 0.01) glide = null;
        }
    }

    private static int held(long win, int... keys) {
        for (int k : keys) if (InputConstants.isKeyDown(win, k)) return 1;
        return 0;
    }

    /** Moves in small steps, one axis at a time, so blocks stop the camera; stays near the table. */
    private static void moveCamera(Minecraft mc, Vec3 d) {
        // Each step is at most 0.4 blocks, e.g. a move of length 1.0 gives n = 3 steps of about
        // 0.33. Testing each axis on its own lets the camera slide along a wall instead of
        // stopping dead.
        int n = Math.max(1, (int) Math.ceil(d.length() / 0.4));
        double x = camera.getX(), y = camera.getY(), z = camera.getZ();
        for (int i = 0; i < n; i++) {
            if (free(mc, x + d.x / n, y, z)) x += d.x / n;
            if (free(mc, x, y + d.y / n, z)) y += d.y / n;
            if (free(mc, x, y, z + d.z / n)) z += d.z / n;
        }
        int r = Config.RTS_RADIUS.get();
        // Only x and z are held within RTS_RADIUS of the table. Height is never clamped.
        camera.setPos(Mth.clamp(x, table.getX() - r, table.getX() + r), y, Mth.clamp(z, table.getZ() - r, table.getZ() + r));
    }

    private static boolean free(Minecraft mc, double x, double y, double z) {
        // A 0.4-block cube around the point must be free of collision.
        return mc.level.noCollision(new AABB(x - 0.2, y - 0.2, z - 0.2, x + 0.2, y + 0.2, z + 0.2));
    }

    /** No interpolation left over: the camera holds still while a sub-screen is up. */
    private static void settle() {
        if (camera != null) camera.setOldPosAndRot();
    }

    public static void rotate(double dYaw, double dPitch) {
        if (camera == null) return;
        camera.setYRot(camera.getYRot() + (float) dYaw);
        // Pitch stays within 89 degrees either way, short of straight up or down. Copying into the
        // old values stops mouse look from being interpolated.
        camera.setXRot(Mth.clamp(camera.getXRot() + (float) dPitch, -89F, 89F));
        camera.yRotO = camera.getYRot();
        camera.xRotO = camera.getXRot();
    }

    /** Scroll: fly toward the point under the cursor, or away from it. */
    public static void zoom(Minecraft mc, double mouseX, double mouseY, double scrollY) {
        if (camera == null || scrollY == 0) return;
        View v = view(mc);
        BlockHitResult hit = pickBlock(mc, mouseX, mouseY);
        double dist = hit.getType() == HitResult.Type.BLOCK ? hit.getLocation().distanceTo(v.pos) : 24;
        // Scrolling in moves 25% of the distance, at least 1 block but never closer than 2 blocks
        // to the hit. At 20 blocks that is 5; at 2.5 it is 0.5. Scrolling out moves back at least
        // 2 blocks. A miss counts as 24 blocks away.
        double step = scrollY > 0 ? Math.min(Math.max(dist * 0.25, 1), Math.max(0, dist - 2)) : -Math.max(dist * 0.25, 2);
        // Steps add onto any glide still in progress, so fast scrolling accumulates.
        glide = (glide != null ? glide : camera.position()).add(ray(v, mouseX, mouseY).scale(step));
    }

    public static void focusSelection(Minecraft mc) {
        if (camera == null) return;
        Vec3 sum = Vec3.ZERO;
        int n = 0;
        for (int id : selected) {
            WorkerEntity w = worker(mc, id);
            if (w != null) { sum = sum.add(w.position()); n++; }
        }
        if (n == 0) return;
        camera.setXRot(Math.max(camera.getXRot(), 35F));
        camera.xRotO = camera.getXRot();
        // Aims 16 blocks back along the view from the workers' average position, looking down at
        // least 35 degrees.
        glide = sum.scale(1.0 / n).subtract(Vec3.directionFromRotation(camera.getXRot(), camera.getYRot()).scale(16));
    }

    public static double cameraSpeed() { return ClientConfig.CAMERA_SPEED.get(); }

    public static void adjustCameraSpeed(double delta) {
        // Kept within 0.25 to 4 and rounded to hundredths, so 1.0 + 0.1 is stored as 1.1.
        ClientConfig.CAMERA_SPEED.set(Math.round(Mth.clamp(cameraSpeed() + delta, 0.25, 4.0) * 100) / 100.0);
        ClientConfig.SPEC.save();
    }

    /** The rendered camera: position, forward/right/up, the view's half-size at distance 1, the GUI size. */
    private record View(Vec3 pos, Vec3 f, Vec3 r, Vec3 u, double tx, double ty, double w, double h) {}

    private static View view(Minecraft mc) {
        Camera cam = mc.gameRenderer.getMainCamera();
        double yaw = Math.toRadians(cam.getYRot()), pitch = Math.toRadians(cam.getXRot());
        // The forward vector from yaw and pitch. The right vector is horizontal, and up is right ×
        // forward.
        Vec3 f = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        Vec3 r = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
        double scale = mc.getWindow().getGuiScale();
        double w = mc.getWindow().getWidth() / scale, h = mc.getWindow().getHeight() / scale;
        // ty is the tangent of half the vertical field of view; tx scales it by the
        // width-to-height ratio.
        double ty = Math.tan(Math.toRadians(mc.options.fov().get()) / 2);
        return new View(cam.getPosition(), f, r, r.cross(f), ty * w / h, ty, w, h);
    }

    /** World to GUI coordinates, or null when the point is behind the camera. */
    public static double[] project(Minecraft mc, Vec3 world) {
        View v = view(mc);
        Vec3 d = world.subtract(v.pos);
        double z = d.dot(v.f);
        // Points closer than 0.05 in front are rejected along with those behind, which keeps z
        // away from zero in the division.
        if (z < 0.05) return null;
        // A point straight ahead projects to the centre (w/2, h/2). Screen y grows downward, hence
        // the minus.
        return new double[]{ v.w / 2 * (1 + d.dot(v.r) / (z * v.tx)), v.h / 2 * (1 - d.dot(v.u) / (z * v.ty)) };
    }

    /** The direction from the camera through a GUI pixel. */
    private static Vec3 ray(View v, double mx, double my) {
        // The inverse of project(): mx = 0 leans the ray by -tx along the right axis, the left
        // edge.
        return v.f.add(v.r.scale((mx / v.w * 2 - 1) * v.tx)).add(v.u.scale((1 - my / v.h * 2) * v.ty)).normalize();
    }

    /* ======================= picking ======================= */

    private static double reach() { return Config.RTS_RADIUS.get() + 64.0; }

    /** The block under the cursor; a miss when there is none (never null). */
    public static BlockHitResult pickBlock(Minecraft mc, double mouseX, double mouseY) {
        View v = view(mc);
        Vec3 to = v.pos.add(ray(v, mouseX, mouseY).scale(reach()));
        // Only the fluid tool in fluid kind 2 stops at fluid surfaces; elsewhere the ray passes
        // through fluids.
        ClipContext.Fluid fluid = mode == Mode.FLUID && fluidKind == 2 ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE;
        return mc.level.clip(new ClipContext(v.pos, to, ClipContext.Block.OUTLINE, fluid, mc.player));
    }

    /** The nearest entity of the type under the cursor, not hidden behind a block. */
    private static <T extends Entity> T pick(Minecraft mc, double mx, double my, Class<T> type, Predicate<T> ok) {
        View v = view(mc);
        BlockHitResult block = pickBlock(mc, mx, my);
        // The 0.3 slack lets an entity standing against the hit block still be picked, while
        // entities behind blocks are not.
        double limit = block.getType() == HitResult.Type.BLOCK ? block.getLocation().distanceTo(v.pos) + 0.3 : reach();
        Vec3 to = v.pos.add(ray(v, mx, my).scale(limit));
        T best = null;
        // The search box is widened by 1.5 so entities whose boxes only stick into the ray are
        // found.
        for (T e : mc.level.getEntitiesOfClass(type, new AABB(v.pos, to).inflate(1.5), ok)) {
            Optional<Vec3> hit = e.getBoundingBox().inflate(0.15).clip(v.pos, to);
            if (hit.isPresent() && hit.get().distanceTo(v.pos) < limit) {
                best = e;
                // Shrinking the limit keeps the nearest hit.
                limit = hit.get().distanceTo(v.pos);
            }
        }
        return best;
    }

    public static WorkerEntity pickWorker(Minecraft mc, double mouseX, double mouseY) {
        return pick(mc, mouseX, mouseY, WorkerEntity.class, RtsClient::ours);
    }

    /** A creature to attack: not a worker, not a player. */
    public static LivingEntity pickTarget(Minecraft mc, double mouseX, double mouseY) {
        return pick(mc, mouseX, mouseY, LivingEntity.class,
                e -> e.isAlive() && !(e instanceof WorkerEntity) && !(e instanceof Player));
    }

    /** A boat, minecart or saddled tame horse the workers may board. */
    public static Entity pickVehicle(Minecraft mc, double mouseX, double mouseY) {
        return pick(mc, mouseX, mouseY, Entity.class,
                e -> mc.player != null && MountOrder.canMount(e, mc.player.getUUID()));
    }

    /* ======================= selection ======================= */

    private static boolean ours(WorkerEntity w) {
        // Nothing counts as ours while no table is set.
        return w.isAlive() && table != null && table.equals(w.tablePos());
    }

    private static WorkerEntity worker(Minecraft mc, int id) {
        return mc.level != null && mc.level.getEntity(id) instanceof WorkerEntity w && ours(w) ? w : null;
    }

    /** The loaded, living workers of this table. */
    public static List<WorkerEntity> workers(Minecraft mc) {
        if (table == null || mc.level == null) return List.of();
        // Searches the RTS radius plus 32 blocks around the table.
        return mc.level.getEntitiesOfClass(WorkerEntity.class, new AABB(table).inflate(Config.RTS_RADIUS.get() + 32), RtsClient::ours);
    }

    public static boolean isSelected(int id) { return selected.contains(id); }
    public static int selectedCount() { return selected.size(); }
    public static void clearSelection() { selected.clear(); }
    public static void toggle(int id) { if (!selected.remove(id)) selected.add(id); }

    public static void select(int id) {
        selected.clear();
        selected.add(id);
    }

    public static void addAll(List<Integer> ids, boolean replace) {
        if (replace) selected.clear();
        selected.addAll(ids);
    }

    public static void selectAll(Minecraft mc) {
        selected.clear();
        for (WorkerEntity w : workers(mc)) selected.add(w.getId());
    }

    public static void selectIdle(Minecraft mc) {
        selected.clear();
        for (WorkerEntity w : workers(mc)) if (w.activity() == 0) selected.add(w.getId());
    }

    public static int idleCount(Minecraft mc) {
        int n = 0;
        for (WorkerEntity w : workers(mc)) if (w.activity() == 0) n++;
        return n;
    }

    /**
     * Group numbers must be 0 to 9. The set is copied, so later selection changes leave the group
     * alone.
     */
    public static void saveGroup(int n) { groups[n] = new LinkedHashSet<>(selected); }

    public static void recallGroup(Minecraft mc, int n, boolean doubleTap) {
        if (groups[n] == null) return;
        selected.clear();
        // Workers gone since saving are skipped but stay in the group until the next twenty-tick
        // cleanup.
        for (int id : groups[n]) if (worker(mc, id) != null) selected.add(id);
        if (doubleTap) focusSelection(mc);
    }

    /** The selection as the payloads carry it. */
    private static List<Integer> ids() {
        List<Integer> ids = new ArrayList<>(selected);
        // Payloads carry at most 256 ids, the first ones in selection order. plan() also iterates
        // ids(), so workers past the cap get no recorded plan.
        return ids.size() > MAX_IDS ? ids.subList(0, MAX_IDS) : ids;
    }

    /* ======================= orders ======================= */

    /** Calls every worker to a free cell beside the table. */
    public static void gather(Minecraft mc) {
        if (table == null || mc.level == null) return;
        // Takes the first empty side of the table in the plane's order, else the cell on top.
        BlockPos target = table.above();
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (mc.level.isEmptyBlock(table.relative(d))) { target = table.relative(d); break; }
        }
        List<Integer> all = new ArrayList<>();
        for (WorkerEntity w : workers(mc)) if (all.size() < MAX_IDS) all.add(w.getId());
        if (all.isEmpty()) return;
        PacketDistributor.sendToServer(new MoveOrderPayload(target, false, all));
        // Restarts the idle grace period that prunePlans gives new orders.
        orderTick = ticks;
        // Gather replaces every worker's plans with this one move.
        for (int id : all) plans.put(id, new ArrayList<>(List.of(new Plan(0, Vec3.atBottomCenterOf(target), -1))));
        marker(target);
    }

    public static void sendMove(BlockPos cell, boolean queue) {
        if (selected.isEmpty()) return;
        PacketDistributor.sendToServer(new MoveOrderPayload(cell, queue, ids()));
        plan(new Plan(0, Vec3.atBottomCenterOf(cell), -1), queue);
        marker(cell);
    }

    public static void sendAttack(LivingEntity target, boolean queue) {
        if (selected.isEmpty()) return;
        PacketDistributor.sendToServer(new AttackOrderPayload(target.getId(), queue, attackStyle, ids()));
        plan(new Plan(1, target.position(), target.getId()), queue);
    }

    public static void sendAttackGround(BlockPos cell, boolean queue) {
        if (selected.isEmpty()) return;
        PacketDistributor.sendToServer(new AttackGroundPayload(cell, queue, attackStyle, ids()));
        plan(new Plan(2, Vec3.atBottomCenterOf(cell), -1), queue);
    }

    public static void sendMount(Entity vehicle, boolean queue) {
        if (selected.isEmpty()) return;
        PacketDistributor.sendToServer(new MountOrderPayload(vehicle.getId(), queue, ids()));
        plan(new Plan(3, vehicle.position(), vehicle.getId()), queue);
    }

    public static void sendStop() {
        if (selected.isEmpty()) return;
        PacketDistributor.sendToServer(new StopOrderPayload(ids()));
        // Drops the drawn plans of the whole selection.
        plans.keySet().removeAll(selected);
    }

    public static void sendDismount() {
        if (selected.isEmpty()) return;
        PacketDistributor.sendToServer(new DismountPayload(ids()));
        plans.keySet().removeAll(selected);
    }

    /** Dismisses the selected workers for good. */
    public static void sendDismissSelected() {
        if (selected.isEmpty()) return;
        PacketDistributor.sendToServer(new DismissWorkersPayload(ids()));
        plans.keySet().removeAll(selected);
        selected.clear();
    }

    /** Records the order for each selected worker: appended when queued, else instead of the old ones. */
    private static void plan(Plan p, boolean queue) {
        orderTick = ticks;
        for (int id : ids()) {
            // An unqueued order starts a fresh list that replaces the old plans. A queued one
            // appends to the existing list.
            List<Plan> list = queue ? plans.computeIfAbsent(id, k -> new ArrayList<>()) : new ArrayList<>();
            // Lists stop growing at 32. Later queued orders are still sent but not drawn.
            if (list.size() < 32) list.add(p);
            plans.put(id, list);
        }
    }

    private static void marker(BlockPos cell) {
        orderMarker = cell;
        markerTicks = 24;
    }

    /** Drops reached or finished orders, and the plans of workers that went idle or are gone. */
    private static void prunePlans(Minecraft mc) {
        for (Iterator<Map.Entry<Integer, List<Plan>>> it = plans.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, List<Plan>> e = it.next();
            WorkerEntity w = worker(mc, e.getKey());
            List<Plan> list = e.getValue();
            // && binds tighter than ||, so a plan is dropped when the worker is gone, when the
            // list is empty, or when the worker is idle and more than 40 ticks (two seconds) have
            // passed since the last order. The delay gives the server time to report the new
            // activity.
            if (w == null || list.isEmpty() || w.activity() == 0 && ticks - orderTick > 40) {
                it.remove();
                continue;
            }
            Plan head = list.get(0);
            Entity target = head.kind() == 1 || head.kind() == 3 ? mc.level.getEntity(head.entityId()) : null;
            boolean done = switch (head.kind()) {
                // 2.25 is 1.5 squared: the move counts as reached within 1.5 blocks.
                case 0 -> w.position().distanceToSqr(head.pos()) < 2.25;
                case 1 -> target == null || !target.isAlive();
                case 3 -> target == null || w.getVehicle() == target;
                // A shot at a place (kind 2) never completes here. It leaves only when the worker
                // goes idle or is stopped.
                default -> false;
            };
            if (done) list.remove(0);
            if (list.isEmpty()) it.remove();
        }
    }

    public static Map<Integer, List<Plan>> plans() { return plans; }
    public static BlockPos orderMarker() { return orderMarker; }
    /** Ticks the marker has left (it fades as this falls). */
    public static int orderMarkerTicksLeft() { return markerTicks; }

    public static int attackStyle() { return attackStyle; }
    public static void cycleAttackStyle() { attackStyle = (attackStyle + 1) % 3; }
    public static boolean groundFire() { return groundFire; }
    public static void toggleGroundFire() { groundFire = !groundFire; }

    /* ======================= tools and areas ======================= */

    public static Mode mode() { return mode; }

    public static void setMode(Mode m) {
        // Leaving PLACE drops the blueprint and its hologram. Changing tool drops a half-drawn
        // area; picking the same tool keeps it.
        if (mode == Mode.PLACE && m != Mode.PLACE) {
            placeEntry = null;
            placeHover = null;
            GhostClient.clear();
        }
        if (m != mode) {
            cancelArea();
            areaHover = null;
        }
        mode = m;
    }

    /** 0 whole box, 1 walls only; flat orders and zones always work the whole area. */
    public static int shape() {
        return mode == Mode.FARM || mode == Mode.HARVEST || mode == Mode.STORAGE || mode == Mode.AUTO ? 0 : shape;
    }

    public static void toggleShape() { shape ^= 1; }
    public static boolean treesOnly() { return treesOnly; }
    public static void toggleTrees() { treesOnly = !treesOnly; }
    public static boolean replant() { return replant; }
    public static void toggleReplant() { replant = !replant; }
    public static int fluidKind() { return fluidKind; }
    /**
     * floorMod keeps the kind within 0 to 2 even for negative input: -1 becomes 2.
     */
    public static void setFluidKind(int k) { fluidKind = Math.floorMod(k, 3); }
    public static int autoKind() { return autoKind; }
    public static void setAutoKind(int k) { autoKind = Math.floorMod(k, 3); }
    public static int mineStyle() { return mineStyle; }
    public static void toggleMineStyle() { mineStyle ^= 1; }

    public static boolean hasArea() { return areaStart != null; }

    public static void cancelArea() {
        areaStart = null;
        lift = depth = 0;
    }

    public static boolean canAdjustDepth() { return hasArea() || mode == Mode.PLACE; }

    /** The camera's horizontal facing, for pushing a corner or a plan forward. */
    private static Direction facing() {
        return camera == null ? Direction.NORTH : Direction.fromYRot(camera.getYRot());
    }

    /** Follows the cursor: the cell each tool works on, or the blueprint's spot. */
    public static void updateAreaHover(Minecraft mc, double mouseX, double mouseY) {
        BlockHitResult hit = pickBlock(mc, mouseX, mouseY);
        // A miss leaves the last hovered cell as it was.
        if (hit.getType() != HitResult.Type.BLOCK) return;
        BlockPos pos = hit.getBlockPos(), front = pos.relative(hit.getDirection());
        // Cells that do not occlude, like crops and grass, hand the click to the block below.
        boolean solid = mc.level.getBlockState(pos).canOcclude(); // crops and grass are not
        BlockPos ground = solid ? pos : pos.below();     // the ground that gets tilled
        areaHover = switch (mode) {
            case DIG -> pos;
            case FARM -> ground;
            case AUTO -> autoKind == 0 ? ground : pos;
            // On solid ground the crop is the cell in front of the clicked face; a clicked crop is
            // used itself.
            case HARVEST -> solid ? front : pos;         // the crop
            case FLUID -> fluidKind == 2 ? pos : front;
            default -> front;
        };
        if (mode == Mode.PLACE) placeHover = front;
    }

    public static BlockPos areaStart() { return areaStart; }

    /** The second corner: the hovered cell, raised and pushed once the first corner is set. */
    public static BlockPos areaEnd() {
        if (areaHover == null || areaStart == null) return areaHover;
        // Depth pushes along the camera's facing: facing north, depth 2 moves the corner 2 blocks
        // toward -z.
        return areaHover.above(lift).relative(facing(), depth);
    }

    public static AreaTask.Type areaType() {
        return switch (mode) {
            case BUILD -> AreaTask.Type.BUILD;
            case FARM -> AreaTask.Type.FARM;
            case HARVEST -> AreaTask.Type.HARVEST;
            case FLUID -> AreaTask.Type.FLUID;
            case STORAGE -> AreaTask.Type.STORAGE;
            case AUTO -> autoKind == 0 ? AreaTask.Type.FARM : AreaTask.Type.DIG;
            default -> AreaTask.Type.DIG;
        };
    }

    /** The area would have to wait for materials the storage lacks. */
    public static boolean areaLacksMaterials() {
        BlockPos end = areaEnd();
        if (freeMaterials() || end == null) return false;
        // With no first corner yet, the estimate covers the single hovered cell.
        BlockPos start = areaStart != null ? areaStart : end;
        // shape() values 0 and 1 index AreaTask.Shape in declaration order.
        int cells = AreaTask.cellCount(areaType(), AreaTask.Shape.values()[shape()], start, end);
        Item item = buildItem();
        return switch (mode) {
            case BUILD -> item != null && inventoryCount(item) < cells;
            case FARM -> item != null && inventoryCount(item) < cells  // less one water source per 9x9
                    - ((Math.abs(start.getX() - end.getX()) + 9) / 9) * ((Math.abs(start.getZ() - end.getZ()) + 9) / 9);
            case STORAGE -> inventoryCount(Items.CHEST) < cells;
            default -> false;
        };
    }

    /** A left click with a tool: the first corner, then the order; in PLACE, the blueprint. */
    public static void clickArea() {
        if (mode == Mode.PLACE) {
            // Uses the spot already pushed by the depth.
            if (placeEntry == null || placeHover() == null) return;
            PacketDistributor.sendToServer(new BlueprintPlacePayload(placeEntry.id(), placeHover(), rotation, placeLift, ids()));
            if (!Screen.hasShiftDown()) setMode(Mode.SELECT); // Shift+click keeps placing
            return;
        }
        BlockPos end = areaEnd();
        if (end == null) return;
        if (areaStart == null) {
            // The first click only fixes a corner; nothing is sent.
            areaStart = end;
            return;
        }
        BlockPos a = areaStart;
        // Clears the corner, lift and depth before sending, so the next click starts a new area.
        cancelArea();
        Item item = buildItem();
        switch (mode) {
            // Area kinds are 0 dig, 1 build, 2 farm, 3 fluid, 4 harvest, 5 storage. The filter
            // carries trees-only, the fluid kind or replanting.
            case DIG -> area(0, treesOnly ? 1 : 0, a, end, AIR);
            case BUILD -> { if (item != null) area(1, 0, a, end, BuiltInRegistries.ITEM.getKey(item)); }
            // Farming needs the chosen item to be a seed.
            case FARM -> { if (item != null && PlaceableItems.isSeed(item)) area(2, 0, a, end, BuiltInRegistries.ITEM.getKey(item)); }
            case FLUID -> area(3, fluidKind, a, end, AIR);
            case HARVEST -> area(4, replant ? 1 : 0, a, end, AIR);
            case STORAGE -> area(5, 0, a, end, AIR);
            // The mine style is packed into the tens: autoKind 2 with mineStyle 1 sends 12. Action
            // 0 creates a zone; sendZone uses 1 and 2.
            case AUTO -> PacketDistributor.sendToServer(new AutoZonePayload(0, autoKind + 10 * mineStyle, 0, a, end,
                    autoKind == 0 && item != null ? BuiltInRegistries.ITEM.getKey(item) : AIR));
            default -> { }
        }
    }

    private static void area(int kind, int filter, BlockPos a, BlockPos b, ResourceLocation item) {
        PacketDistributor.sendToServer(new AreaTaskPayload(kind, shape(), filter, a, b, item, ids()));
    }

    /** PgUp/PgDn: the plan, or the second corner, one block up or down. */
    public static void adjustLift(int d) {
        // The blueprint's lift stays within ±64; an area's lift is not bounded.
        if (mode == Mode.PLACE) placeLift = Mth.clamp(placeLift + d, -64, 64);
        else if (hasArea()) lift += d;
    }

    /** Home/End: the plan, or the second corner, one block forward or back. */
    public static void adjustDepth(int d) {
        if (mode == Mode.PLACE) placeDepth += d;
        else if (hasArea()) depth += d;
    }

    /* ---------- tree tool ---------- */

    public static void updateTreeHover(Minecraft mc, double mouseX, double mouseY) {
        BlockHitResult hit = pickBlock(mc, mouseX, mouseY);
        BlockPos pos = hit.getType() == HitResult.Type.BLOCK ? hit.getBlockPos() : null;
        if (pos == null) {
            treeAt = null;
            treeLogs = Set.of();
        } else if (!pos.equals(treeAt)) {
            treeAt = pos;
            treeLogs = TreeScanner.find(mc.level, pos); // empty: not a tree
        }
    }

    public static boolean treeHovered() { return treeAt != null && !treeLogs.isEmpty(); }
    public static Set<BlockPos> treeLogs() { return treeLogs; }

    public static void clickTree() {
        if (treeHovered()) PacketDistributor.sendToServer(new TreeCutPayload(treeAt, ids()));
    }

    /* ======================= blueprint placing ======================= */

    /** Picks a blueprint to place and asks for its hologram. */
    public static void beginPlacing(BlueprintEntry e) {
        setMode(Mode.PLACE);
        placeEntry = e;
        // Each new blueprint starts unrotated, unraised and unpushed, with fresh retry counters.
        rotation = placeLift = placeDepth = ghostWait = ghostTries = 0;
        GhostClient.request(e);
    }

    public static BlueprintEntry placeEntry() { return placeEntry; }

    /** The spot under the cursor, pushed by the depth: what the server gets. */
    public static BlockPos placeHover() {
        return placeHover == null ? null : placeHover.relative(facing(), placeDepth);
    }

    /** The blueprint's minimum corner for a spot, as the server works it out. */
    public static BlockPos placeOrigin(BlockPos spot) {
        // Centres the blueprint on the spot. For sx = 5 the origin is x - 2 and the blueprint
        // covers x - 2 to x + 2; for sx = 4 it covers x - 2 to x + 1. The floor row lands at the
        // spot's height plus the lift: floor 1 at y 64 gives an origin y of 63.
        return new BlockPos(spot.getX() - placeSizeX() / 2, spot.getY() - placeEntry.floor() + placeLift,
                spot.getZ() - placeSizeZ() / 2);
    }

    /**
     * Odd rotations (a quarter or three quarters turn) swap width and depth.
     */
    public static int placeSizeX() { return placeEntry == null ? 0 : rotation % 2 == 0 ? placeEntry.sx() : placeEntry.sz(); }
    public static int placeSizeZ() { return placeEntry == null ? 0 : rotation % 2 == 0 ? placeEntry.sz() : placeEntry.sx(); }
    public static int placeLift() { return placeLift; }
    public static int placeRotation() { return rotation; }

    public static boolean placeLacksMaterials() {
        BlueprintDetailPayload d = BlueprintClient.detail();
        // Only a detail payload for the blueprint being placed counts, so an older one is not
        // used.
        if (freeMaterials() || placeEntry == null || d == null || !d.id().equals(placeEntry.id())) return false;
        for (Map.Entry<Item, Integer> e : d.materials().entrySet()) {
            if (inventoryCount(e.getKey()) < e.getValue()) return true;
        }
        return false;
    }

    public static void rotateBlueprint(int d) {
        if (mode == Mode.PLACE) rotation = Math.floorMod(rotation + d, 4);
    }

    public static boolean ghostBlocks() { return ghostBlocks; }
    public static void toggleGhostBlocks() { ghostBlocks = !ghostBlocks; }

    /* ======================= hotbar, palette, stock ======================= */

    private static Item[] bar() {
        if (bar == null) {
            bar = new Item[9];
            List<? extends String> ids = ClientConfig.HOTBAR.get();
            // Slots past the end of the config list stay empty.
            for (int i = 0; i < 9 && i < ids.size(); i++) {
                // An empty or unparseable id, or one the registry maps to air, gives an empty
                // slot.
                ResourceLocation id = ids.get(i).isEmpty() ? null : ResourceLocation.tryParse(ids.get(i));
                Item item = id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id);
                bar[i] = item == Items.AIR ? null : item;
            }
        }
        return bar;
    }

    private static void saveBar() {
        List<String> ids = new ArrayList<>();
        // Empty slots are stored as empty strings so the nine positions keep their places.
        for (Item item : bar()) ids.add(item == null ? "" : BuiltInRegistries.ITEM.getKey(item).toString());
        ClientConfig.HOTBAR.set(ids);
        ClientConfig.SPEC.save();
    }

    public static Item hotbar(int slot) { return bar()[Math.floorMod(slot, 9)]; }
    public static int hotbarSelected() { return hotbarSelected; }
    public static void selectHotbar(int slot) { hotbarSelected = Math.floorMod(slot, 9); }

    public static void setHotbar(int slot, Item item) {
        bar()[Math.floorMod(slot, 9)] = item;
        saveBar();
    }

    /**
     * Unlike setHotbar, these slots are not wrapped and must be 0 to 8.
     */
    public static void swapHotbar(int a, int b) {
        Item[] items = bar();
        Item t = items[a];
        items[a] = items[b];
        items[b] = t;
        saveBar();
    }

    /** What the tool puts down: the hotbar item when building, the chosen seed when farming. */
    public static Item buildItem() {
        if (mode == Mode.BUILD) return hotbar(hotbarSelected);
        if (mode != Mode.FARM && mode != Mode.AUTO) return null;
        // Without a chosen seed, the first seed in stock is used; with none in stock there is no
        // item.
        if (seed == null) {
            List<Map.Entry<Item, Integer>> seeds = seedItems();
            return seeds.isEmpty() ? null : seeds.get(0).getKey();
        }
        return seed;
    }

    /**
     * Only sets the seed; building always takes the hotbar slot.
     */
    public static void setBuildItem(Item item) { seed = item; }

    /** Placeable items in the storage (in creative: every placeable item), matching the filter. */
    public static List<Map.Entry<Item, Integer>> palette(String filter) {
        String f = filter.trim().toLowerCase(Locale.ROOT);
        return stock(item -> PlaceableItems.isPlaceable(item)
                && (f.isEmpty() || item.getDescription().getString().toLowerCase(Locale.ROOT).contains(f)));
    }

    public static List<Map.Entry<Item, Integer>> seedItems() { return stock(PlaceableItems::isSeed); }
    public static List<Map.Entry<Item, Integer>> buildableItems() { return palette(""); }

    private static List<Map.Entry<Item, Integer>> stock(Predicate<Item> ok) {
        List<Map.Entry<Item, Integer>> out = new ArrayList<>();
        if (freeMaterials()) {
            // The list of placeable items is built once, by walking the whole item registry.
            if (placeables == null) {
                placeables = new ArrayList<>();
                for (Item item : BuiltInRegistries.ITEM) if (PlaceableItems.isPlaceable(item)) placeables.add(item);
            }
            for (Item item : placeables) if (ok.test(item)) out.add(new AbstractMap.SimpleEntry<>(item, inventoryCount(item)));
        } else if (sync != null) {
            for (Map.Entry<Item, Integer> e : sync.items().entrySet()) {
                // Outside creative, items with a count of zero are left out.
                if (e.getValue() > 0 && ok.test(e.getKey())) out.add(new AbstractMap.SimpleEntry<>(e.getKey(), e.getValue()));
            }
        }
        return out;
    }

    public static int inventoryCount(Item item) { return sync == null ? 0 : sync.items().getOrDefault(item, 0); }

    /** What crafting may use: everything in creative, as on the server. */
    public static int craftCount(Item item) { return freeMaterials() ? 1_000_000 : inventoryCount(item); }

    public static void sendCraft(ResourceLocation recipe, int times) {
        PacketDistributor.sendToServer(new CraftPayload(recipe, times));
    }

    /* ======================= colony mirror ======================= */

    public static void onSync(ColonySyncPayload p) {
        sync = p;
    }

    public static boolean freeMaterials() { return sync != null && sync.free(); }
    public static boolean respawnEnabled() { return sync != null && sync.respawn(); }
    public static int respawnDelay() { return sync == null ? 0 : sync.delay(); }
    public static int maxWorkers() { return sync == null ? 0 : sync.maxWorkers(); }
    public static int aliveWorkers() { return sync == null ? 0 : sync.alive(); }
    public static int toolTier() { return sync == null ? 0 : sync.tier(); }
    public static boolean workPaused() { return sync != null && sync.paused(); }
    public static List<TaskInfo> tasks() { return sync == null ? List.of() : sync.tasks(); }
    public static List<ZoneInfo> zones() { return sync == null ? List.of() : sync.zones(); }

    public static void sendTableButton(int id) {
        PacketDistributor.sendToServer(new TableButtonPayload(id));
    }

    /** 1 deletes a zone, 2 switches it on or off. */
    public static void sendZone(int action, int id) {
        PacketDistributor.sendToServer(new AutoZonePayload(action, 0, id, BlockPos.ZERO, BlockPos.ZERO, AIR));
    }

    /** Cancels a job; -1 is the latest. */
    public static void sendCancelTask(int id) {
        PacketDistributor.sendToServer(new CancelTaskPayload(id));
    }

    /* ---------- materials panel ---------- */

    /** Called every frame while the panel is open: asks at most once a second. */
    public static void requestMaterials(Minecraft mc) {
        long now = System.currentTimeMillis();
        // Wall-clock throttle of 1000 ms. The zero set by leave() makes the first request of a
        // session go out at once.
        if (now - lastMaterialsRequest < 1000) return;
        lastMaterialsRequest = now;
        PacketDistributor.sendToServer(new MaterialsRequestPayload());
    }

    public static void onMaterials(MaterialsPayload p) { materials = p; }
    public static List<MaterialsPayload.Line> materialNeeds() { return materials == null ? List.of() : materials.needs(); }
    public static List<MaterialsPayload.Line> materialMissing() { return materials == null ? List.of() : materials.missing(); }
    public static boolean materialsFree() { return materials != null && materials.free(); }
}
