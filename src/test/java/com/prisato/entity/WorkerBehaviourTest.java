/*
 * Checks what workers do on their own in a running game. Each test boots a new game with a command
 * table at 2 2, enters RTS mode there and turns respawns off. It then spawns its workers one at a
 * time, places them, and ticks the world until a condition holds or a tick limit runs out. Orders
 * go in as the payloads or console commands a player would send. Config commands turn single
 * behaviours off to show what they change, and the after-each hook puts those settings back.
 */
package com.prisato.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prisato.ModRegistry;
import com.prisato.TestGame;
import com.prisato.block.CommandTableBlockEntity;
import com.prisato.network.AreaTaskPayload;
import com.prisato.network.EnterRtsPayload;
import com.prisato.network.ExitRtsPayload;
import com.prisato.network.MoveOrderPayload;
import com.prisato.network.TableButtonPayload;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** What workers do by themselves: fall safely, spare friends, defend, get unstuck, reach places, tidy up. */
class WorkerBehaviourTest {

    TestGame game;
    CommandTableBlockEntity table;
    ServerLevel level;
    /**
     * Workers already handed out by worker(), so each call picks a newly spawned one rather than
     * an earlier one still standing near the table.
     */
    final List<WorkerEntity> taken = new ArrayList<>();

    @BeforeEach
    void boot() {
        game = new TestGame();
        table = game.table(2, 2);
        level = game.level();
        game.send(new EnterRtsPayload(table.getBlockPos()));
        game.send(new TableButtonPayload(0)); // no respawns: only the workers a test spawns
    }

    @AfterEach
    void configBack() {
        // Runs after every test, passed or failed, and puts back each setting that some test in
        // this class changes.
        game.run("config workerWaterClutch true", "config workersAttackPlayers false", "config workerBlinkSeconds 15",
                "config workerBlink true", "config workerPathBreaking true", "config workerPathPlacing true");
    }

    /** Spawns a worker with the table's button and puts it at x y z. */
    private WorkerEntity worker(double x, double y, double z) {
        game.send(new TableButtonPayload(8));
        // Searches within 8 blocks of the table and takes the first worker not yet taken; if the
        // button spawned none, get(0) throws and the test fails here.
        WorkerEntity w = level.getEntitiesOfClass(WorkerEntity.class, new AABB(table.getBlockPos()).inflate(8),
                e -> !taken.contains(e)).get(0);
        taken.add(w);
        w.teleportTo(x, y, z);
        return w;
    }

    /** Arrived: within the 1.2 blocks a lone worker's move order stops at. */
    private boolean at(Entity e, int x, int y, int z) {
        // Measured from the cell's centre at foot height; 1.3 leaves 0.1 of slack over the 1.2
        // stop distance, so a worker halting 1.2 short of 20.5 64 10.5 still counts as at 20 64
        // 10.
        return e.position().distanceTo(new Vec3(x + 0.5, y, z + 0.5)) < 1.3;
    }

    @Test
    void clutchSparesAFallingWorkerAndFarmlandIsNeverTrampled() {
        // Farmland right under the drop point, so the same landing checks both the clutch and
        // whether the block is trampled.
        game.run("/setblock 8 63 2 minecraft:farmland");
        WorkerEntity w = worker(8.5, 80, 2.5);
        game.run("tick 60");
        assertEquals(w.getMaxHealth(), w.getHealth());
        game.run("config workerWaterClutch false");
        // The same drop again with the clutch off, so any health lost comes from the fall itself.
        w.teleportTo(8.5, 80, 2.5);
        game.run("tick 60");
        assertTrue(w.getHealth() < w.getMaxHealth());
        // Checked after the unprotected landing as well: the farmland stays whether or not the
        // clutch fired.
        assertEquals(Blocks.FARMLAND, level.getBlockState(new BlockPos(8, 63, 2)).getBlock());
    }

    /** A worker's arrow flying at the target from three blocks west of it. */
    private void shoot(WorkerEntity owner, Entity target) {
        // create gives an arrow not yet in the world; addFreshEntity spawns it only after owner,
        // position and motion are set.
        Arrow arrow = EntityType.ARROW.create(level);
        arrow.setOwner(owner);
        // Three blocks west and one up, then moving along +x at speed 2 with no spread, so it
        // flies straight into the target; the 25 ticks let it land before health is read.
        Vec3 from = target.position().add(-3, 1, 0);
        arrow.setPos(from.x, from.y, from.z);
        arrow.shoot(1, 0, 0, 2f, 0);
        level.addFreshEntity(arrow);
        game.run("tick 25");
    }

    @Test
    void friendlyFireRules() {
        // Both workers come from the same table, so b counts as a's friend.
        WorkerEntity a = worker(10.5, 64, 6.5), b = worker(14.5, 64, 6.5);
        ServerPlayer p = game.player();
        shoot(a, b);
        assertEquals(b.getMaxHealth(), b.getHealth());
        // players: spared unless the server allows it, and never one in RTS mode
        game.send(new ExitRtsPayload());
        shoot(a, p);
        assertEquals(p.getMaxHealth(), p.getHealth());
        game.run("config workersAttackPlayers true");
        shoot(a, p);
        // Kept so the later shot, made once the player is back in RTS, can be shown to take
        // nothing more.
        float hurt = p.getHealth();
        assertTrue(hurt < p.getMaxHealth());
        game.send(new EnterRtsPayload(table.getBlockPos()));
        shoot(a, p);
        assertEquals(hurt, p.getHealth());
        // only the owner (or an op) hurts a worker
        ServerPlayer alex = game.console.server().login("Alex");
        game.run("/deop Alex");
        // hurt returns whether damage was dealt: false for the outsider, true for the owner p.
        assertFalse(b.hurt(level.damageSources().playerAttack(alex), 4));
        assertTrue(b.hurt(level.damageSources().playerAttack(p), 4));
    }

    @Test
    void defendsAgainstAMonsterCloseByThenGoesOn() {
        WorkerEntity w = worker(4.5, 64, 10.5);
        // The move order goes where the player looks, due east along z 10.5; the near zombie
        // stands about two blocks east of the worker, the far one ten blocks south of its start.
        game.run("look 20.5 63.99 10.5", "/prisato move", "/summon minecraft:zombie 6 64 10", "/summon minecraft:zombie 4 64 20");
        Zombie near = level.getEntitiesOfClass(Zombie.class, new AABB(6, 64, 10, 7, 65, 11)).get(0);
        Zombie far = level.getEntitiesOfClass(Zombie.class, new AABB(4, 64, 20, 5, 65, 21)).get(0);
        assertTrue(game.tickUntil(() -> !near.isAlive(), 400));
        // After the fight the worker still completes the move, and the untouched far zombie shows
        // it fought only what came close.
        assertTrue(game.tickUntil(() -> at(w, 20, 64, 10), 600));
        assertEquals(far.getMaxHealth(), far.getHealth());
    }

    @Test
    void blinksUnsticksAndIsRecalled() {
        // boxed in bedrock, nothing to dig through: it blinks out to its work
        game.run("/fill 11 64 13 13 66 15 minecraft:bedrock", "/fill 12 64 14 12 65 14 minecraft:air",
                "config workerBlinkSeconds 3");
        WorkerEntity w = worker(12.5, 64, 14.5);
        BlockPos work = new BlockPos(17, 63, 14);
        // Kind 0 digs; the single cell 17 63 14 is work outside the shell, given to this worker
        // only.
        game.send(new AreaTaskPayload(0, 0, 0, work, work, ResourceLocation.parse("minecraft:air"), List.of(w.getId())));
        assertTrue(game.tickUntil(() -> level.getBlockState(work).isAir(), 600));
        // x above 14 puts it past the shell's east face at 13, out of the box with the bedrock
        // intact.
        assertTrue(w.getX() > 14);
        // in a wall: up to the first free spot above
        w.teleportTo(17.5, 50, 20.5);
        assertTrue(game.tickUntil(() -> at(w, 17, 64, 20), 100));
        // buried in a sealed pocket, no blinking nor digging: failing to reach its work, it is called home
        game.run("config workerBlink false", "config workerPathBreaking false", "config workerPathPlacing false",
                "/fill 16 39 19 18 42 21 minecraft:bedrock", "/fill 17 40 20 17 41 20 minecraft:air");
        w.teleportTo(17.5, 40, 20.5);
        BlockPos more = new BlockPos(19, 63, 14);
        game.send(new AreaTaskPayload(0, 0, 0, more, more, ResourceLocation.parse("minecraft:air"), List.of(w.getId())));
        // 50 is a squared distance, about 7.07 blocks from the table block's centre; the message
        // prints where the worker got to if the 6000 ticks run out.
        assertTrue(game.tickUntil(() -> w.distanceToSqr(Vec3.atCenterOf(table.getBlockPos())) < 50, 6000), "at " + w.position());
    }

    @Test
    void digsOutToReachAPlace() {
        // The same shell as above, but of stone, which can be dug.
        game.run("/fill 11 64 13 13 66 15 minecraft:stone", "/fill 12 64 14 12 65 14 minecraft:air");
        WorkerEntity w = worker(12.5, 64, 14.5);
        game.run("look 18.5 63.99 14.5", "/prisato move");
        assertTrue(game.tickUntil(() -> at(w, 18, 64, 14), 1200));
        // 13 64 14 is the shell's east wall, in line with the target at 18 64 14, so air there
        // shows it dug through rather than going round.
        assertTrue(level.getBlockState(new BlockPos(13, 64, 14)).isAir());
    }

    @Test
    void climbsAndBridgesOnScaffoldsThatDisappearAgain() {
        // A two-high wall at x 3 from z 6 to 10 stands between the worker at x 0 and a four-high
        // pillar at 7 8 whose top, 7 68 8, is the target.
        game.run("/fill 3 64 6 3 65 10 minecraft:stone", "/fill 7 64 8 7 67 8 minecraft:stone");
        WorkerEntity w = worker(0.5, 64, 8.5);
        game.run("look 7.01 67.5 8.5", "/prisato move");
        Set<BlockPos> scaffolds = new HashSet<>();
        // Scaffolds are recorded on every tick of the trip, since they come down again and one
        // look at the end would miss them.
        assertTrue(game.tickUntil(() -> {
            for (BlockPos q : BlockPos.betweenClosed(new BlockPos(0, 64, 6), new BlockPos(8, 70, 10)))
                if (level.getBlockState(q).is(ModRegistry.SCAFFOLD.get())) scaffolds.add(q.immutable());
            return at(w, 7, 68, 8);
        }, 2000));
        // A bridge piece: a scaffold between wall and pillar, above ground level, with no scaffold
        // under it, so it spans across rather than being part of a column.
        assertTrue(scaffolds.stream().anyMatch(q -> q.getX() > 3 && q.getX() < 7 && q.getY() > 64 && !scaffolds.contains(q.below())),
                "bridged over the gap: " + scaffolds);
        assertTrue(scaffolds.stream().anyMatch(q -> q.getX() < 3), "climbed the wall: " + scaffolds);
        // Within 200 ticks every recorded scaffold cell must hold something else again.
        assertTrue(game.tickUntil(() -> scaffolds.stream().noneMatch(q -> level.getBlockState(q).is(ModRegistry.SCAFFOLD.get())), 200));
    }

    @Test
    void lootNearAWorkingWorkerGoesToTheStorage() {
        worker(4.5, 64, 14.5); // idle, by a drop it leaves alone
        WorkerEntity busy = worker(4.5, 64, 10.5);
        // Lies where the idle worker stands; the exact count of 3 later shows none of these 2
        // reached the storage.
        ItemEntity left = new ItemEntity(level, 4.5, 64, 14.5, new ItemStack(Items.COBBLESTONE, 2));
        // On the busy worker's path from x 4.5 to 20 along z 10.5.
        ItemEntity onTheWay = new ItemEntity(level, 9.5, 64, 10.5, new ItemStack(Items.COBBLESTONE, 3));
        level.addFreshEntity(left);
        level.addFreshEntity(onTheWay);
        game.send(new MoveOrderPayload(new BlockPos(20, 64, 10), false, List.of(busy.getId())));
        assertTrue(game.tickUntil(() -> !onTheWay.isAlive(), 300));
        assertEquals(3, table.count(Items.COBBLESTONE));
        assertTrue(left.isAlive());
    }
}
