/*
 * Drives RTS mode end to end through TestGame's scripted console. Each test places a command
 * table, gets workers and enters RTS mode from the table screen. It then sends text commands
 * (click, drag, key, scroll, tick) and asserts on client state in RtsClient and on server state in
 * the table, the entities and RtsServer. World points are turned into screen pixels with
 * RtsClient.project, so clicks land on an entity or on the ground wherever the camera is.
 * RtsClient keeps its attack style and ground-fire setting between tests, so enter puts both back
 * before each test. Movement and server replies take game ticks, so most checks poll with
 * tickUntil under a tick limit.
 */
package com.prisato.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prisato.ClientConfig;
import com.prisato.TestGame;
import com.prisato.block.CommandTableBlockEntity;
import com.prisato.entity.WorkerEntity;
import com.prisato.server.RtsServer;
import com.prisato.task.AreaTask;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** RTS mode as the player drives it: clicks and keys on the RTS screen, seen in the world and on the table. */
class RtsScreenTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own TestGame;
     * the Minecraft instance is the shared singleton.
     */
    private final TestGame game = new TestGame();
    private final Minecraft mc = Minecraft.getInstance();
    /**
     * Both are filled in by enter, so every test calls enter (directly or through pausedBuildJob)
     * before using them.
     */
    private CommandTableBlockEntity table;
    private List<WorkerEntity> workers;

    private String click(String what, String... mods) {
        return game.click(what, mods);
    }

    /** Clicks the point of the world drawn under it. */
    private String clickAt(Vec3 world, String... mods) {
        // project gives screen x and y, which are rounded to whole pixels; the trailing tick lets
        // the click's effect reach the world before the caller asserts.
        double[] p = RtsClient.project(mc, world);
        return game.run("click " + Math.round(p[0]) + " " + Math.round(p[1]) + " " + String.join(" ", mods), "tick");
    }

    /**
     * A text dump of the current screen; tests search it for labels, often in quotes, to match a
     * whole label.
     */
    private String screen() {
        return game.run("screen");
    }

    private static Vec3 ground(int x, int z) {
        // The centre of block x,z at y 64, the surface height the tests place workers, tables and
        // summons on.
        return new Vec3(x + 0.5, 64, z + 0.5);
    }

    private static Vec3 body(Entity e) {
        // Aims at mid-height so the click hits the entity's box rather than the ground at its
        // feet.
        return e.position().add(0, e.getBbHeight() / 2, 0);
    }

    private static boolean near(Entity e, int x, int z) {
        // True within 1.5 blocks of the block centre (x + 0.5, z + 0.5), measured horizontally
        // only; height is ignored.
        return Math.hypot(e.getX() - x - 0.5, e.getZ() - z - 0.5) < 1.5;
    }

    /**
     * While RTS mode is active the camera entity is not the player; several tests assert on that
     * difference.
     */
    private Entity camera() {
        return mc.getCameraEntity();
    }

    /** n workers in a row before the table at 3 64 3 (on screen apart), then RTS mode entered from the table's screen. */
    private void enter(int n) {
        table = game.table(3, 3);
        game.run("use 3 64 3", "tick");
        // Waits at most 40 ticks for the first worker to appear without a click.
        assertTrue(game.tickUntil(() -> table.workerCount() > 0, 40)); // the first comes by itself
        while (table.workerCount() < n) click("Spawn worker");
        // Takes the workers within 8 blocks of the table and sorts them by entity id, so worker(i)
        // is stable within a test.
        workers = new ArrayList<>(game.level().getEntitiesOfClass(WorkerEntity.class, new AABB(table.getBlockPos()).inflate(8)));
        workers.sort(Comparator.comparingInt(Entity::getId));
        // Worker i goes to (6.5 - 2i, 0.5 + 2i): worker 0 at (6.5, 0.5), worker 1 at (4.5, 2.5),
        // worker 2 at (2.5, 4.5), two blocks apart on both axes so they project to distinct spots.
        for (int i = 0; i < n; i++) workers.get(i).moveTo(6.5 - 2 * i, 64, 0.5 + 2 * i, 0, 0);
        click("Enter RTS mode");
        while (RtsClient.attackStyle() != 0) game.run("key O"); // the last test's orders style stays in the client
        if (RtsClient.groundFire()) game.run("key M");
    }

    private <T extends Entity> T summon(Class<T> type, String id, int x, int z) {
        // The tick lets the entity exist; the lookup searches a small box around x,z and takes the
        // first match.
        game.run("/summon " + id + " " + x + " 64 " + z, "tick");
        return game.level().getEntitiesOfClass(type, new AABB(x - 1, 63, z - 1, x + 2, 66, z + 2)).get(0);
    }

    private WorkerEntity worker(int i) {
        return workers.get(i);
    }

    // ---------------- the jobs ----------------

    @Test
    void entersFromTheTableScreenAndLeavesWithRTabOrEsc() {
        enter(1);
        // Each exit key is tried in turn, and RTS mode is entered again at the end of each pass so
        // the next key starts from the same state.
        for (String key : new String[]{"R", "TAB", "ESCAPE"}) {
            assertInstanceOf(RtsScreen.class, mc.screen);
            assertTrue(RtsClient.isActive() && RtsServer.hasSession(game.player()));
            assertNotSame(mc.player, camera());
            game.run("key " + key, "tick");
            assertNull(mc.screen, key);
            assertFalse(RtsClient.isActive() || RtsServer.hasSession(game.player()), key);
            assertSame(mc.player, camera());
            game.run("use 3 64 3", "tick");
            click("Enter RTS mode");
        }
    }

    @Test
    void theServerEndsRtsModeWhenThePlayerWalksOffOrTheTableIsGone() {
        enter(1);
        // A teleport 40 blocks away must end the session within 10 ticks, with a chat message.
        String out = game.run("/tp 40 64 0", "tick 10");
        assertTrue(out.contains("RTS mode ended."), out);
        assertNull(mc.screen);
        assertFalse(RtsClient.isActive());
        game.run("/tp 0 64 0", "use 3 64 3", "tick");
        click("Enter RTS mode");
        assertTrue(RtsClient.isActive());
        // Breaking the table ends the session too, and the camera returns to the player.
        game.run("break 3 64 3", "tick 10");
        assertNull(mc.screen);
        assertFalse(RtsClient.isActive() || RtsServer.hasSession(game.player()));
        assertSame(mc.player, camera());
    }

    @Test
    void selectsByClickShiftClickBoxAllIdleAndControlGroups() {
        enter(3);
        clickAt(body(worker(0)));
        assertTrue(screen().contains("1 / 3 selected"));
        clickAt(body(worker(1)), "shift");
        assertTrue(RtsClient.isSelected(worker(0).getId()) && RtsClient.isSelected(worker(1).getId()));
        // Shift-clicking a selected worker removes it, leaving only worker 1.
        clickAt(body(worker(0)), "shift");
        assertEquals(1, RtsClient.selectedCount());
        // Clicking empty ground clears the selection.
        clickAt(ground(10, -3));
        assertTrue(screen().contains("0 / 3 selected"));
        // A box dragged in screen pixels that covers all three workers from the starting camera
        // view.
        game.run("drag 120 70 300 140", "tick");
        assertTrue(screen().contains("3 / 3 selected"));
        // Ctrl+1 stores the selection as group 1; after the selection is cleared, pressing 1
        // brings all three back.
        game.run("key 1 ctrl");
        clickAt(ground(10, -3));
        game.run("key 1");
        assertEquals(3, RtsClient.selectedCount());
        // Idle and All in the colony panel: worker 0 is sent away first.
        clickAt(body(worker(0)));
        // Moving worker 0 makes it busy, so Idle then selects only the other two.
        clickAt(ground(-3, 9), "right");
        game.tickUntil(() -> worker(0).activity() != 0, 20);
        click("player_head");
        click("Idle 2");
        assertFalse(RtsClient.isSelected(worker(0).getId()));
        assertEquals(2, RtsClient.selectedCount());
        click("All");
        assertEquals(3, RtsClient.selectedCount());
    }

    @Test
    void rightClickMovesShiftQueuesXStopsAndGatherCallsEveryone() {
        enter(2);
        WorkerEntity w = worker(0);
        clickAt(body(w));
        clickAt(ground(0, 8), "right");
        assertTrue(game.tickUntil(() -> near(w, 0, 8), 200));
        clickAt(ground(6, 8), "right");
        clickAt(ground(8, 4), "right", "shift");
        // One plan holds the move to (6,8) plus the shift-queued (8,4).
        assertEquals(2, RtsClient.plans().get(w.getId()).size());
        // A one-element array lets the lambda keep a flag; |= latches once the worker has passed
        // (6,8), so success needs (6,8) visited before (8,4).
        boolean[] passed = {false};
        assertTrue(game.tickUntil(() -> (passed[0] |= near(w, 6, 8)) && near(w, 8, 4), 300));
        clickAt(ground(-4, 9), "right");
        // Five ticks of walking, then X; thirty ticks later the worker must not have moved more
        // than 0.3 blocks.
        game.run("tick 5", "key X", "tick");
        Vec3 stopped = w.position();
        game.run("tick 30");
        assertTrue(w.position().distanceTo(stopped) < 0.3, "stopped at " + stopped + ", now " + w.position());
        click("player_head");
        click("Gather");
        // Gather must bring every worker within 2.5 blocks of the table's centre at 3.5, 64, 3.5.
        assertTrue(game.tickUntil(() -> workers.stream().allMatch(x -> x.position().distanceTo(new Vec3(3.5, 64, 3.5)) < 2.5), 300));
    }

    @Test
    void attacksACreatureAndShootsAPlace() {
        enter(1);
        Zombie zombie = summon(Zombie.class, "minecraft:zombie", 10, 8);
        clickAt(body(worker(0)));
        clickAt(body(zombie), "right");
        // With style 0 the worker attacks the zombie itself, so any health lost passes.
        assertTrue(game.tickUntil(() -> zombie.getHealth() < zombie.getMaxHealth(), 300));
        // One O press moves to the bow style, and the status text confirms it.
        game.run("key O");
        assertTrue(screen().contains("Attack: Bow"));
        // Alt with a right-click shoots at a place; any arrow in the box counts.
        clickAt(ground(0, 8), "right", "alt");
        assertTrue(game.tickUntil(() -> !game.level().getEntitiesOfClass(Arrow.class, new AABB(-20, 50, -20, 30, 90, 30)).isEmpty(), 200));
        // an end crystal shot at a place hurts the hostile there, not the horse beside it
        game.run("key O", "tick 40");
        // The second O press gives the end crystal style.
        assertTrue(screen().contains("Attack: End"));
        clickAt(ground(0, 8), "right", "alt");
        // The targets are summoned after the order; only the zombie at the target must die, while
        // the horse two blocks away keeps full health.
        Zombie hostile = summon(Zombie.class, "minecraft:zombie", 0, 8);
        Horse horse = summon(Horse.class, "minecraft:horse", 2, 8);
        assertTrue(game.tickUntil(() -> !hostile.isAlive(), 300));
        assertEquals(horse.getMaxHealth(), horse.getHealth());
    }

    @Test
    void boardsABoatAndUDismounts() {
        enter(1);
        // A water layer at y 63 over x 9..16, z -2..4, for the boat summoned at 10, 2.
        game.run("/fill 9 63 -2 16 63 4 minecraft:water");
        Boat boat = summon(Boat.class, "minecraft:boat", 10, 2);
        clickAt(body(worker(0)));
        clickAt(body(boat), "right");
        assertTrue(game.tickUntil(() -> worker(0).getVehicle() == boat, 200));
        clickAt(new Vec3(14.5, 63, -0.5), "right"); // the bed under the water (clicks pass through water): sail there
        // The boat must end within 3 blocks of the target within 400 ticks.
        assertTrue(game.tickUntil(() -> Math.hypot(boat.getX() - 14.5, boat.getZ() + 0.5) < 3, 400), "sailed");
        game.run("key U");
        assertTrue(game.tickUntil(() -> worker(0).getVehicle() == null, 20));
    }

    @Test
    void dismissesTheSelectedWorkers() {
        enter(2);
        clickAt(body(worker(0)));
        click("player_head");
        click("Dismiss selected (1)");
        assertTrue(game.tickUntil(() -> worker(0).isRemoved(), 20));
        assertTrue(worker(1).isAlive());
        // The colony panel test shows the default cap is 10 (+1 gives 11), so dismissing one
        // worker also lowers the cap to 9.
        assertEquals(9, table.maxWorkers());
        // The remaining single worker is shown, with none selected.
        assertTrue(screen().contains("0 / 1 selected"));
    }

    @Test
    void colonyPanelSetsTheTable() {
        enter(1);
        click("player_head");
        // One click each: respawn turns off, -5s takes the delay to 25s, +1 raises the cap to 11
        // and adds a worker, and tools step from Diamond to Netherite. Mode switches to creative,
        // which the asserts tie to free materials, and work pauses.
        for (String b : new String[]{"Respawn: On", "-5s", "+1", "Tools: Diamond", "Mode: Survival", "Work: Running"}) click(b);
        String s = screen();
        for (String shown : new String[]{"Respawn: Off", "Respawn delay: 25s", "2 of 11 workers", "Tools: Netherite", "Mode: CREATIVE", "Work: PAUSED"}) {
            assertTrue(s.contains(shown), shown + " in\n" + s);
        }
        assertFalse(table.respawnEnabled());
        assertEquals(25, table.respawnDelaySeconds());
        assertTrue(table.freeMaterials() && table.workPaused());
        assertEquals(2, table.workerCount());
        // -10 takes the cap from 11 to 1, and the table drops workers down to the new cap.
        click("-10");
        assertEquals(1, table.maxWorkers());
        assertEquals(1, table.workerCount());
    }

    @Test
    void jobsPanelShowsEachJobAndXCancelsOneZTheLast() {
        enter(1);
        // V picks the dig tool; each pair of clicks marks opposite corners, so (0,6)-(2,8) is
        // 3x1x3 and (6,6)-(7,7) is 2x1x2.
        game.run("key V");
        clickAt(ground(0, 6));
        clickAt(ground(2, 8));
        clickAt(ground(6, 6));
        clickAt(ground(7, 7));
        AreaTask first = table.tasks().tasks().get(0), second = table.tasks().tasks().get(1);
        click("writable_book");
        String s = screen();
        // "/9" is the progress total of the 3x3 dig.
        assertTrue(s.contains("\"Dig 3x1x3\"") && s.contains("/9\"") && s.contains("\"Dig 2x1x2\""), s);
        // spot returns "x y" for a label; the cancel mark is clicked at pixel x 203, five pixels
        // below the row's label.
        String[] row = game.spot("Dig 3x1x3").split(" "); // its x is at the right end of the row
        game.run("click 203 " + (Integer.parseInt(row[1]) + 5), "tick");
        assertTrue(first.isCancelled() && !second.isCancelled());
        // Z cancels the most recent job still open, here the second.
        game.run("key Z", "tick");
        assertTrue(second.isCancelled());
        assertTrue(screen().contains("No jobs."));
    }

    /** A build job for 9 cobblestone (work paused, so it waits), drawn with the build tool. */
    private void pausedBuildJob(int stock) {
        enter(1);
        table.handleButton(10);
        table.insert(new ItemStack(Items.COBBLESTONE, stock));
        // Slot 0 holds cobblestone and is selected, so the build area from (0,6) to (2,8) asks for
        // 9 cobblestone; C confirms it.
        RtsClient.setHotbar(0, Items.COBBLESTONE);
        RtsClient.selectHotbar(0);
        game.run("tick 10", "key B");
        clickAt(ground(0, 6));
        clickAt(ground(2, 8));
        game.run("key C");
        assertEquals(1, table.tasks().tasks().size());
    }

    @Test
    void materialsPanelShowsWhatTheJobsNeedAndWhatIsMissing() {
        pausedBuildJob(9);
        // Taking all 9 back leaves nothing in stock, so the panel must report 0 / 9 and list x9 as
        // missing.
        table.take(Items.COBBLESTONE, 9);
        click("paper");
        game.run("tick 2");
        String s = screen();
        for (String shown : new String[]{"Cobblestone", "0 / 9", "Still missing - bring these:", "x9"}) {
            assertTrue(s.contains("\"" + shown + "\""), shown + " in\n" + s);
        }
    }

    @Test
    void settingsSetTheCameraSpeed() {
        enter(1);
        click("clock");
        assertTrue(screen().contains("Camera speed  1.00x"));
        // One + step is 0.1, giving 1.1.
        click("+");
        assertEquals(1.1, ClientConfig.CAMERA_SPEED.get(), 1e-9);
        Vec3 from = camera().position();
        game.run("key W", "tick");
        // At 1.0 the camera moves 0.6 per tick, so 1.1 gives 0.6 x 1.1 = 0.66.
        assertEquals(0.66, camera().position().distanceTo(from), 0.01);
        click("Reset");
        assertTrue(screen().contains("Camera speed  1.00x"));
        assertEquals(1.0, RtsClient.cameraSpeed(), 1e-9);
    }

    @Test
    void cameraFliesTurnsZoomsToTheCursorAndFocuses() {
        enter(1);
        Vec3 from = camera().position();
        // One tick of W forward, then one tick of SPACE up, each 0.6 blocks.
        game.run("key W", "tick", "key SPACE", "tick");
        Vec3 moved = camera().position().subtract(from);
        assertEquals(0.6, moved.horizontalDistance(), 0.01);
        assertTrue(moved.x > 0.4 && moved.z > 0.4, "forward is toward the table: " + moved);
        assertEquals(0.6, camera().getY() - from.y, 0.01);
        float yaw = camera().getYRot(), pitch = camera().getXRot();
        // E turns the camera 5 degrees.
        game.run("key E", "tick");
        assertEquals(yaw + 5, camera().getYRot(), 1e-3);
        // A middle drag 40 pixels right and 20 up turns yaw by 6 and pitch by -2, that is 0.15
        // degrees per pixel sideways and 0.1 upward.
        game.run("drag 200 120 240 100 middle", "tick");
        assertEquals(yaw + 5 + 6, camera().getYRot(), 1e-3);
        assertEquals(pitch - 2, camera().getXRot(), 1e-3);
        Vec3 target = new Vec3(3.5, 64, 3.5);
        double far = camera().position().distanceTo(target);
        double[] p = RtsClient.project(mc, target);
        // One scroll notch over the table's projected point must bring the camera over 2 blocks
        // closer to it within 10 ticks.
        game.run("scroll " + Math.round(p[0]) + " " + Math.round(p[1]) + " 1", "tick 10");
        assertTrue(camera().position().distanceTo(target) < far - 2);
        // Forty downward steps must still leave the camera above y 64.
        for (int i = 0; i < 40; i++) game.run("key PAGE_DOWN", "tick");
        assertTrue(camera().getY() > 64, "camera in the ground: " + camera().position());
        clickAt(body(worker(0)));
        // F focuses on the selected worker; after 20 ticks it must project within 12 pixels of
        // (213, 120).
        game.run("key F", "tick 20");
        double[] c = RtsClient.project(mc, worker(0).position());
        assertEquals(213, c[0], 12);
        assertEquals(120, c[1], 12);
    }

    @Test
    void buildHotbarStorageSearchAndSeedPalette() {
        enter(1);
        // The hotbar lives in static client state, so it is emptied to keep earlier tests from
        // leaking into this one.
        for (int i = 0; i < 9; i++) RtsClient.setHotbar(i, null);
        for (var item : new net.minecraft.world.item.Item[]{Items.COBBLESTONE, Items.OAK_PLANKS, Items.WHEAT_SEEDS, Items.CARROT}) {
            table.insert(new ItemStack(item, 5));
        }
        game.run("tick 10", "key B");
        click("chest");
        String[] chest = game.spot("chest").split(" ");
        // Worked from the chest icon's spot: the first hotbar slot is at x + 26, y + 0, and slots
        // are 22 pixels apart, so slot 2 is at slotX + 44.
        int slotX = Integer.parseInt(chest[0]) - 14 + 40, slotY = Integer.parseInt(chest[1]) - 14 + 14;
        click("Search the storage...");
        game.run("type cobb", "tick");
        String s = screen();
        assertTrue(s.contains("minecraft:cobblestone") && !s.contains("minecraft:oak_planks"), s);
        Vec3 cam = camera().position();
        // While the search field has focus, W is typed rather than moving the camera; BACKSPACE
        // then removes it, so the filter is again "cobb".
        game.run("key W", "tick", "key BACKSPACE");
        assertEquals(cam, camera().position());
        // Dragging the cobblestone entry onto slot 2 fills that slot and selects it.
        game.run("drag " + game.spot("cobblestone") + " " + (slotX + 2 * 22) + " " + slotY, "tick");
        assertSame(Items.COBBLESTONE, RtsClient.hotbar(2));
        assertEquals(2, RtsClient.hotbarSelected());
        // One scroll over the hotbar moves the selection down from 2 to 1.
        game.run("scroll " + slotX + " " + slotY + " 1");
        assertEquals(1, RtsClient.hotbarSelected());
        // Right-clicking a slot empties it.
        game.run("click " + (slotX + 2 * 22) + " " + slotY + " right");
        assertNull(RtsClient.hotbar(2));
        game.run("key H", "tick");
        s = screen();
        // H shows the seed palette: only plantables. The "\n" keeps the check from failing on
        // cobblestone shown elsewhere.
        assertTrue(s.contains("minecraft:wheat_seeds") && s.contains("minecraft:carrot") && !s.contains("minecraft:cobblestone\n"), s);
        click("carrot");
        assertSame(Items.CARROT, RtsClient.buildItem());
    }

    // ---------------- the rules they rest on ----------------

    @Test
    void aRightClickMeansWhatIsUnderTheCursor() {
        enter(1);
        WorkerEntity w = worker(0);
        Boat boat = summon(Boat.class, "minecraft:boat", -2, 6);
        Zombie zombie = summon(Zombie.class, "minecraft:zombie", 10, 8);
        clickAt(body(w));
        // Each: the order the client sent (0 move, 1 attack, 2 shoot a place, 3 board) and the worker's activity after.
        assertEquals(List.of(0, 2), order(body(boat), "ctrl"));   // Ctrl walks up to a vehicle
        assertEquals(List.of(3, 2), order(body(boat)));           // a vehicle: board it
        assertEquals(List.of(1, 3), order(body(zombie)));         // a creature: attack it
        assertEquals(List.of(0, 2), order(ground(0, 8)));         // the ground: go there
        game.run("key O", "key M");                               // the bow, shooting at the ground
        assertEquals(List.of(2, 3), order(ground(0, 8)));
    }

    /**
     * Right-clicks with no tick, so the first plan entry read is the order as the client made it;
     * ten ticks later it reads the worker's activity on the server.
     */
    private List<Integer> order(Vec3 at, String... mods) {
        double[] p = RtsClient.project(mc, at);
        game.run("click " + Math.round(p[0]) + " " + Math.round(p[1]) + " right " + String.join(" ", mods));
        int kind = RtsClient.plans().get(worker(0).getId()).get(0).kind();
        game.run("tick 10");
        return List.of(kind, worker(0).activity());
    }

    @Test
    void escapeStepsBackOneStepAtATime() {
        enter(1);
        // ESCAPE undoes one layer per press: the half-drawn area, then the dig tool, then the
        // search field, then build mode, and finally RTS mode itself.
        game.run("key V");
        clickAt(ground(0, 6));
        assertTrue(RtsClient.hasArea());
        game.run("key ESCAPE");
        assertFalse(RtsClient.hasArea());
        assertTrue(screen().contains("\"Dig (squares)"));
        game.run("key ESCAPE");
        assertTrue(screen().contains("\"Select / Move"));
        game.run("key B");
        click("chest");
        click("Search the storage...");
        game.run("key ESCAPE");
        assertSame(RtsClient.Mode.BUILD, RtsClient.mode());
        game.run("key ESCAPE");
        assertSame(RtsClient.Mode.SELECT, RtsClient.mode());
        game.run("key ESCAPE", "tick");
        assertNull(mc.screen);
        assertFalse(RtsClient.isActive());
    }
}
