/*
 * Drives area jobs end to end. A test sets up the table and workers, stocks storage, sends job and
 * zone orders as the client's payloads, then ticks until the table's job list empties and checks
 * blocks and stored items. The tests show what the kind numbers mean: 0 digs (filter 1 trees
 * only), 1 builds (shape 1 walls), 2 farms, 3 handles fluids (filter 0 water, 1 lava, 2 drain), 4
 * harvests (filter 1 replants) and 5 places chests. Zone actions 0, 1 and 2 create, delete and
 * toggle zones of kind 0 crops, 1 trees or 2 mining. The last group checks the rules behind all
 * this: reach, ownership, cancelling, skipped cells, standing spots and pausing.
 */
package com.prisato.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prisato.TestGame;
import com.prisato.block.CommandTableBlockEntity;
import com.prisato.entity.WorkerEntity;
import com.prisato.network.AreaTaskPayload;
import com.prisato.network.AutoZonePayload;
import com.prisato.network.CancelTaskPayload;
import com.prisato.network.EnterRtsPayload;
import com.prisato.network.TableButtonPayload;
import com.prisato.network.TreeCutPayload;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Area work (jobs 26-34): orders sent as the client sends them, workers from the table, ticks until the world changes. */
class AreaWorkTest {
    /**
     * JUnit makes a new instance of the class for each test by default, so every test gets its own
     * game.
     */
    private final TestGame g = new TestGame();
    private CommandTableBlockEntity table;
    /**
     * Worker ids sent with every order; order() reads the field at send time, so a test can set it
     * to an empty list for open work or to another table's worker.
     */
    private List<Integer> workers;

    /** The table at 2 64 2, RTS mode entered there, n workers spawned by the table's button (within 3 of it). Cells
     *  to be filled lie outside that square and away from the player at 0 64 0: a fill waits while a body stands in a cell. */
    private void start(int n) {
        table = g.table(2, 2);
        g.send(new EnterRtsPayload(table.getBlockPos()));
        for (int i = 0; i < n; i++) g.send(new TableButtonPayload(8));
        // Read once, after all spawns; a worker spawned later is not in this list.
        workers = table.loadedWorkers(g.level()).stream().map(WorkerEntity::getId).toList();
    }

    private void stock(Item item, int n) { table.insert(new ItemStack(item, n)); }

    private void order(int kind, int shape, int filter, BlockPos a, BlockPos b, Item item) {
        // The item travels as its registry key; Items.AIR goes where the job needs no material.
        g.send(new AreaTaskPayload(kind, shape, filter, a, b, BuiltInRegistries.ITEM.getKey(item), workers));
    }

    private void zone(int action, int kind, int id, BlockPos a, BlockPos b, Item crop) {
        // Zone orders name no workers: zones hand out their own work.
        g.send(new AutoZonePayload(action, kind, id, a, b, BuiltInRegistries.ITEM.getKey(crop)));
    }

    private static BlockPos at(int x, int y, int z) { return new BlockPos(x, y, z); }

    private boolean is(BlockPos p, Block b) { return g.level().getBlockState(p).is(b); }

    private int count(BlockPos a, BlockPos b, Block block) {
        int n = 0;
        // betweenClosed includes both corners, so 5 62 5 to 7 63 7 covers 3x2x3 = 18 cells.
        for (BlockPos p : BlockPos.betweenClosed(a, b)) if (is(p, block)) n++;
        return n;
    }

    /**
     * Looks only at y 64, the layer the crops stand on.
     */
    private BlockState state(int x, int z) { return g.level().getBlockState(at(x, 64, z)); }

    private List<AreaTask> jobs() { return table.tasks().tasks(); }

    /**
     * jobs() runs once, when the method reference is built, so the check keeps polling that one
     * list object and counts on the table updating it.
     */
    private boolean done(int max) { return g.tickUntil(jobs()::isEmpty, max); }

    /** A small oak at x z: h logs from y 64, two layers of natural leaves on top. */
    private void tree(int x, int z, int h) {
        // Example: tree(9, 9, 4) puts leaves at y 67 to 68 over 8 8 to 10 10, then logs at 9
        // 64..67 9, which overwrite the centre leaf at y 67, giving 4 logs.
        g.run("/fill " + (x - 1) + " " + (63 + h) + " " + (z - 1) + " " + (x + 1) + " " + (64 + h) + " " + (z + 1) + " minecraft:oak_leaves",
                "/fill " + x + " 64 " + z + " " + x + " " + (63 + h) + " " + z + " minecraft:oak_log");
    }

    // ---- the jobs ----

    @Test
    void digsABoxAndOnlyTrees() {
        start(2);
        // Solid shape, no filter: the whole 18-cell box is dug out down through y 62.
        order(0, 0, 0, at(5, 62, 5), at(7, 63, 7), Items.AIR);
        assertTrue(done(3000), "dig finished");
        assertEquals(18, count(at(5, 62, 5), at(7, 63, 7), Blocks.AIR));
        assertTrue(table.count(Items.DIRT) > 0, "the earth went to the storage");
        tree(10, 5, 2);
        // The box reaches down to the ground layer at y 63, where the 9 grass blocks must survive
        // the trees-only filter.
        order(0, 0, 1, at(9, 63, 4), at(11, 66, 6), Items.AIR);
        assertTrue(done(3000), "tree dig finished");
        assertEquals(0, count(at(9, 64, 4), at(11, 66, 6), Blocks.OAK_LOG) + count(at(9, 64, 4), at(11, 66, 6), Blocks.OAK_LEAVES));
        assertEquals(9, count(at(9, 63, 4), at(11, 63, 6), Blocks.GRASS_BLOCK), "trees only: the ground stays");
    }

    @Test
    void buildsABoxAndWallsCraftingWhatIsShort() {
        start(2);
        stock(Items.COBBLESTONE, 4);
        // A 2x1x2 box of 4 cells, using exactly the 4 cobblestone stocked.
        order(1, 0, 0, at(7, 64, 4), at(8, 64, 5), Items.COBBLESTONE);
        assertTrue(done(3000), "box built");
        assertEquals(4, count(at(7, 64, 4), at(8, 64, 5), Blocks.COBBLESTONE));
        assertEquals(0, table.count(Items.COBBLESTONE), "paid from the storage");
        stock(Items.OAK_LOG, 4); // no planks: 16 are crafted from the logs
        // Walls over a 3x2x3 box leave the middle column out: 8 cells a layer times 2 layers = 16
        // planks, which the 4 logs give at 4 planks each.
        order(1, 1, 0, at(10, 64, 4), at(12, 65, 6), Items.OAK_PLANKS);
        assertTrue(done(4000), "walls built");
        assertEquals(16, count(at(10, 64, 4), at(12, 65, 6), Blocks.OAK_PLANKS));
        assertTrue(is(at(11, 64, 5), Blocks.AIR) && is(at(11, 65, 5), Blocks.AIR), "walls leave the inside open");
        assertEquals(0, table.count(Items.OAK_LOG));
    }

    @Test
    void farmsAFlatArea() {
        start(2);
        stock(Items.WHEAT_SEEDS, 8);
        // Ten cells in a row at z 6 from x 3 to 12; water goes in at 7 and 12, leaving 8 farmland
        // cells, which use all 8 seeds.
        order(2, 0, 0, at(3, 63, 6), at(12, 63, 6), Items.WHEAT_SEEDS);
        assertTrue(done(4000), "farm done");
        assertTrue(is(at(7, 63, 6), Blocks.WATER) && is(at(12, 63, 6), Blocks.WATER), "a water source every 9");
        assertEquals(8, count(at(3, 63, 6), at(12, 63, 6), Blocks.FARMLAND));
        assertEquals(8, count(at(3, 64, 6), at(12, 64, 6), Blocks.WHEAT));
        assertEquals(0, table.count(Items.WHEAT_SEEDS));
    }

    @Test
    void harvestsRipeCropsWithAndWithoutReplanting() {
        start(2);
        // Row z 5 gets an unripe plant at x 5 and ripe ones at 6 and 7; row z 6 is ripe
        // throughout.
        g.run("/fill 5 63 5 7 63 6 minecraft:farmland", "/fill 5 64 5 7 64 6 minecraft:wheat[age=7]",
                "/setblock 5 64 5 minecraft:wheat[age=2]");
        // The two ripe plants yield 2 wheat and come back as fresh seedlings.
        order(4, 0, 1, at(5, 64, 5), at(7, 64, 5), Items.AIR);
        assertTrue(done(3000), "replanting harvest done");
        BlockState seedling = Blocks.WHEAT.defaultBlockState();
        assertTrue(state(6, 5) == seedling && state(7, 5) == seedling, "ripe wheat cut and replanted");
        assertEquals(2, state(5, 5).getValue(CropBlock.AGE), "unripe wheat left standing");
        assertEquals(2, table.count(Items.WHEAT));
        // No replanting: the three ripe plants of row z 6 go, and stored wheat rises from 2 to 5.
        order(4, 0, 0, at(5, 64, 6), at(7, 64, 6), Items.AIR);
        assertTrue(done(3000), "harvest done");
        assertEquals(3, count(at(5, 64, 6), at(7, 64, 6), Blocks.AIR), "not replanted");
        assertEquals(5, table.count(Items.WHEAT));
    }

    @Test
    void placesAndDrainsWaterAndLava() {
        start(2);
        // A 2x2 of water, 4 cells, with no item taken from storage.
        order(3, 0, 0, at(7, 64, 7), at(8, 64, 8), Items.AIR);
        assertTrue(done(3000), "water placed");
        assertEquals(4, count(at(7, 64, 7), at(8, 64, 8), Blocks.WATER));
        order(3, 0, 1, at(10, 64, 7), at(10, 64, 7), Items.AIR);
        assertTrue(done(3000), "lava placed");
        assertTrue(is(at(10, 64, 7), Blocks.LAVA));
        // The drain box 7 7 to 10 8 is 4x2 = 8 cells and covers both the water and the lava cell.
        order(3, 0, 2, at(7, 64, 7), at(10, 64, 8), Items.AIR);
        assertTrue(done(3000), "drained");
        assertEquals(8, count(at(7, 64, 7), at(10, 64, 8), Blocks.AIR));
    }

    @Test
    void placesAndLinksStorageChests() {
        start(1);
        stock(Items.CHEST, 2);
        order(5, 0, 0, at(5, 64, 8), at(6, 64, 8), Items.CHEST);
        assertTrue(done(3000), "chests placed");
        assertEquals(2, count(at(5, 64, 8), at(6, 64, 8), Blocks.CHEST));
        ((Container) g.level().getBlockEntity(at(6, 64, 8))).setItem(0, new ItemStack(Items.DIAMOND, 5));
        assertEquals(5, table.count(Items.DIAMOND), "the chest is part of the table's storage");
    }

    @Test
    void cutsAWholeTreeWithTheTreeTool() {
        start(2);
        tree(9, 9, 4);
        // One payload at the trunk's base becomes a single job covering the whole tree.
        g.send(new TreeCutPayload(at(9, 64, 9), workers));
        assertEquals(1, jobs().size());
        assertTrue(done(4000), "tree cut");
        assertEquals(0, count(at(8, 64, 8), at(10, 68, 10), Blocks.OAK_LOG) + count(at(8, 64, 8), at(10, 68, 10), Blocks.OAK_LEAVES));
        assertEquals(4, table.count(Items.OAK_LOG), "the logs went to the storage");
    }

    @Test
    void automaticZonesMakeWorkByThemselves() {
        start(3);
        stock(Items.WHEAT_SEEDS, 6);
        zone(0, 0, 0, at(-6, 63, 5), at(-4, 63, 6), Items.WHEAT_SEEDS);
        tree(12, 3, 3);
        zone(0, 1, 0, at(10, 63, 1), at(14, 68, 5), Items.AIR);
        g.run("/setblock 8 57 14 minecraft:coal_ore");
        zone(0, 2, 0, at(4, 54, 10), at(8, 60, 14), Items.AIR); // a decline from the table's side, a tunnel to the ore
        // One zone per create order.
        assertEquals(3, table.zones().size());
        // The crop zone spans 6 cells and the check waits for 5 of them to carry wheat, for the
        // tree's logs to be gone and for the ore to be mined.
        assertTrue(g.tickUntil(() -> count(at(-6, 64, 5), at(-4, 64, 6), Blocks.WHEAT) == 5
                && count(at(11, 64, 2), at(13, 67, 4), Blocks.OAK_LOG) == 0 && is(at(8, 57, 14), Blocks.AIR), 6000),
                "planted, felled and mined");
    }

    @Test
    void zonesSwitchOffAndDelete() {
        start(2);
        stock(Items.WHEAT_SEEDS, 6);
        zone(0, 0, 0, at(5, 63, 5), at(7, 63, 6), Items.WHEAT_SEEDS);
        AutoZone z = table.zones().get(0);
        // The zone makes its job by itself within 200 ticks.
        assertTrue(g.tickUntil(() -> !jobs().isEmpty(), 200), "the zone made a job");
        // Action 2 on the zone's id toggles it; corners and item are sent as zeros and air.
        zone(2, 0, z.id(), at(0, 0, 0), at(0, 0, 0), Items.AIR);
        assertFalse(z.enabled());
        assertTrue(done(10), "switching off cancelled its job");
        g.run("tick 300");
        assertTrue(jobs().isEmpty(), "an off zone makes no work");
        // The same action again turns it back on.
        zone(2, 0, z.id(), at(0, 0, 0), at(0, 0, 0), Items.AIR);
        assertTrue(g.tickUntil(() -> !jobs().isEmpty(), 200), "on again");
        // Action 1 deletes the zone.
        zone(1, 0, z.id(), at(0, 0, 0), at(0, 0, 0), Items.AIR);
        assertTrue(table.zones().isEmpty());
        assertTrue(done(10), "deleting cancelled its job");
    }

    @Test
    void idleWorkersTakeOpenWorkAndTheOwnerHearsItDone() {
        start(2);
        // Set before order() so the job goes out with no workers named.
        workers = List.of(); // nobody sent: the idle ones take it
        order(0, 0, 0, at(5, 63, 5), at(6, 63, 6), Items.AIR);
        // The job is listed at once, before any tick.
        assertEquals(1, jobs().size());
        // run returns the console output of those ticks, which carries the chime played to the
        // owner when the job ends.
        String out = g.run("tick 1500");
        assertEquals(4, count(at(5, 63, 5), at(6, 63, 6), Blocks.AIR));
        assertTrue(jobs().isEmpty(), "the finished job left the list");
        assertTrue(out.contains("[sound] minecraft:block.note_block.chime"), out);
    }

    // ---- the rules they rest on ----

    @Test
    void farOrForeignRequestsChangeNothing() {
        start(1);
        ServerPlayer stranger = g.console.server().login("Stranger"); // places the table it got on login
        // A hit on the top face of -3 63 -3 places the stranger's held table at -3 64 -3.
        stranger.gameMode.useItemOn(stranger, g.level(), stranger.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(-2.5, 64, -2.5), Direction.UP, at(-3, 63, -3), false));
        CommandTableBlockEntity theirs = (CommandTableBlockEntity) g.level().getBlockEntity(at(-3, 64, -3));
        // Spawns a worker for the stranger's table by calling the table directly.
        theirs.handleButton(8);
        workers = List.of(theirs.loadedWorkers(g.level()).get(0).getId());
        order(0, 0, 0, at(200, 63, 5), at(201, 63, 5), Items.AIR); // beyond the table's reach
        order(0, 0, 0, at(5, 400, 5), at(5, 401, 5), Items.AIR); // above the world
        // Neither out-of-range order made a job.
        assertTrue(jobs().isEmpty());
        order(0, 0, 0, at(5, 63, 5), at(7, 63, 7), Items.AIR);
        // In range, our table takes the order even though it names a foreign worker.
        assertEquals(1, jobs().size());
        assertTrue(theirs.loadedWorkers(g.level()).get(0).isIdle(), "a stranger's worker takes no order");
        g.run("/tp 40 64 40"); // walked off: the session ends
        order(0, 0, 0, at(6, 63, 5), at(6, 63, 5), Items.AIR);
        g.send(new EnterRtsPayload(table.getBlockPos())); // too far to enter again
        g.run("/tp 0 64 0", "/deop Dev");
        // Still refused: the failed re-entry left no open session.
        order(0, 0, 0, at(6, 63, 5), at(6, 63, 5), Items.AIR);
        g.send(new EnterRtsPayload(theirs.getBlockPos())); // neither owner nor op
        order(0, 0, 0, at(-5, 63, -5), at(-5, 63, -5), Items.AIR);
        // Only the one order accepted while the session was open ever made a job.
        assertEquals(1, jobs().size());
        assertTrue(theirs.tasks().tasks().isEmpty(), "no order reaches a stranger's table");
    }

    @Test
    void cancelStopsTheWorkersAndZSparesZoneJobs() {
        start(2);
        // A 5x3x5 dig of 75 cells, large enough to still be running when the zone adds its job.
        order(0, 0, 0, at(4, 61, 4), at(8, 63, 8), Items.AIR);
        AreaTask dig = jobs().get(0);
        stock(Items.WHEAT_SEEDS, 6);
        zone(0, 0, 0, at(10, 63, 5), at(12, 63, 6), Items.WHEAT_SEEDS);
        // Waits until the dig's progress passes 2 and the zone's job sits second in the list.
        assertTrue(g.tickUntil(() -> jobs().size() == 2 && dig.done() > 2, 1000), "digging, and the zone's job is the newest");
        AreaTask farm = jobs().get(1);
        g.send(new CancelTaskPayload(-1)); // Z: the player's own latest job
        assertTrue(dig.isCancelled() && !farm.isCancelled(), "Z spares the zone's job");
        g.send(new CancelTaskPayload(farm.id()));
        assertTrue(farm.isCancelled(), "x cancels by id");
        // Cancelled jobs leave the list on a later tick, not at the moment of cancelling.
        g.run("tick 10");
        assertFalse(jobs().contains(dig) || jobs().contains(farm), "cancelled jobs leave the list");
        // Count of dug cells now; the same count 200 ticks later means no worker kept digging.
        int air = count(at(4, 61, 4), at(8, 63, 8), Blocks.AIR);
        g.run("tick 200");
        assertEquals(air, count(at(4, 61, 4), at(8, 63, 8), Blocks.AIR), "its workers stopped");
    }

    @Test
    void aFinishedJobTellsTheOwnerHowManyCellsWereSkipped() {
        start(1);
        order(0, 0, 0, at(5, 45, 5), at(5, 45, 5), Items.AIR); // buried: nowhere to stand
        // Long enough for the job to end with its cell skipped; the output carries the message
        // sent to the owner.
        String out = g.run("tick 15000");
        assertTrue(jobs().isEmpty());
        assertTrue(out.contains("1 blocks had to be skipped"), out);
    }

    @Test
    void aWorkerOffCentreInItsStandCellWalksToWhereItReaches() {
        start(1);
        WorkerEntity w = table.loadedWorkers(g.level()).get(0);
        w.moveTo(5.04, 64, -2.10); // in the cell the pit's far corner is dug from, but out of reach of it
        // The pit is 2x2x2, 8 cells, from 6 62 -5 to 7 63 -4.
        order(0, 0, 0, at(6, 62, -5), at(7, 63, -4), Items.AIR);
        assertTrue(done(1500), "pit dug");
        assertEquals(8, count(at(6, 62, -5), at(7, 63, -4), Blocks.AIR));
        stock(Items.COBBLESTONE, 10);
        w.moveTo(7.2, 64, 7.8); // inside the box it fills
        // 3x1x3 = 9 cells, one of them the cell the worker stands in, paid from the 10 stocked.
        order(1, 0, 0, at(6, 64, 7), at(8, 64, 9), Items.COBBLESTONE);
        assertTrue(done(1500), "box built");
        assertEquals(9, count(at(6, 64, 7), at(8, 64, 9), Blocks.COBBLESTONE));
        w.moveTo(9.5, 64, 6.75); // in the cell it fills from, its side a little into the cell
        order(1, 0, 0, at(9, 64, 7), at(9, 64, 7), Items.COBBLESTONE);
        assertTrue(done(1500), "the cell beside it filled");
    }

    @Test
    void treeToolRefusesLogsWithoutLeaves() {
        start(1);
        // Leaves with persistent=true are placed leaves, not natural ones, over a three-log trunk.
        g.run("/fill 9 64 9 9 66 9 minecraft:oak_log", "/fill 8 67 8 10 67 10 minecraft:oak_leaves[persistent=true]");
        PacketDistributor.sendToServer(new TreeCutPayload(at(9, 64, 9), workers));
        // The refusal shows in the output of the very next tick.
        assertTrue(g.run("tick 1").contains("That is not a tree"));
        g.run("tick 100");
        assertTrue(jobs().isEmpty());
        assertEquals(3, count(at(9, 64, 9), at(9, 66, 9), Blocks.OAK_LOG));
    }

    @Test
    void pausedWorkWaitsAndZonesToo() {
        start(2);
        // Button 10 toggles the pause; the second press below resumes work.
        g.send(new TableButtonPayload(10));
        assertTrue(table.workPaused());
        workers = List.of();
        order(0, 0, 0, at(5, 63, 5), at(5, 63, 5), Items.AIR);
        stock(Items.WHEAT_SEEDS, 6);
        zone(0, 0, 0, at(8, 63, 5), at(10, 63, 6), Items.WHEAT_SEEDS);
        g.run("tick 300");
        // The one job is the order sent above; the zone made none.
        assertEquals(1, jobs().size(), "no zone job while paused");
        assertTrue(is(at(5, 63, 5), Blocks.GRASS_BLOCK), "no work handed out while paused");
        g.send(new TableButtonPayload(10));
        // After resuming, the open dig cell is cleared and 5 of the zone's 6 cells get wheat.
        assertTrue(g.tickUntil(() -> is(at(5, 63, 5), Blocks.AIR) && count(at(8, 64, 5), at(10, 64, 6), Blocks.WHEAT) == 5, 3000));
    }
}
