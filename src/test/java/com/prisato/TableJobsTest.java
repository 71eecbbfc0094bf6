/*
 * Drives a booted game through TestGame the way a player and the client do, and checks the Command
 * Table and the /prisato commands end to end: registration, the first-login gift, ownership and
 * roster defaults, the paged menu, screen buttons, respawn timing, shared storage, move/queue/stop
 * orders, reopening the design screen, the owner lock and the value bounds. Most tests place the
 * table with g.table(3, 3), which puts it at AT, and then read results from the table, the worker
 * entities near it or the text that "screen" and the commands print.
 */
package com.prisato;

import static com.prisato.menu.CommandTableMenu.*;
import static org.junit.jupiter.api.Assertions.*;

import com.prisato.block.CommandTableBlockEntity;
import com.prisato.client.CommandTableScreen;
import com.prisato.client.DesignScreen;
import com.prisato.entity.WorkerEntity;
import com.prisato.menu.CommandTableMenu;
import com.prisato.network.DesignActionPayload;
import com.prisato.network.EnterRtsPayload;
import com.prisato.util.ToolTier;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.vehicle.Minecart;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 1-10: the mod loading, the Command Table and the /prisato commands, driven as the player drives them. */
class TableJobsTest {
    /**
     * g.table(x, z) uses the block at y 63 from above, so the table always lands here, one block
     * up.
     */
    static final BlockPos AT = new BlockPos(3, 64, 3);
    /**
     * JUnit makes a new test instance for each test, so each test boots its own game; TestGame
     * quits the previous world's player first.
     */
    final TestGame g = new TestGame();
    /**
     * The client side, read to reach the screen that a right-click opened.
     */
    final Minecraft mc = Minecraft.getInstance();

    /**
     * Puts back the four config values that the tests change.
     */
    @AfterEach
    void reset() {
        g.run("config defaultMaxWorkers 10", "config maxWorkersPerTable 50", "config minRespawnSeconds 5",
                "config lockTableInventory false");
    }

    /**
     * Workers within 64 blocks of the table; a worker that walks farther away is not counted.
     */
    List<WorkerEntity> workers() {
        return g.level().getEntitiesOfClass(WorkerEntity.class, new AABB(AT).inflate(64));
    }

    /**
     * Counts only the main inventory list, summing stack sizes, so items in armour or offhand
     * slots are left out.
     */
    static int count(ServerPlayer p, Item item) {
        return p.getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    /**
     * The tick lets the screen open; the cast fails if anything other than the table screen is
     * showing.
     */
    CommandTableMenu open() {
        g.run("use 3 64 3", "tick");
        return ((CommandTableScreen) mc.screen).getMenu();
    }

    /** A button click as the server menu receives it. */
    static boolean button(ServerPlayer p, int id) {
        // Goes straight to the server menu, skipping the screen, so an id can be tried that the
        // screen would not offer; false means the menu refused it.
        return p.containerMenu.clickMenuButton(p, id);
    }

    /** A table with respawn off and n workers spawned by its button. */
    CommandTableBlockEntity tableWith(int n) {
        // The button shows the current state, so clicking "Respawn: On" turns respawn off, as
        // screenButtonsChangeTheColony asserts.
        CommandTableBlockEntity t = g.table(3, 3);
        open();
        g.click("Respawn: On");
        for (int i = 0; i < n; i++) g.click("Spawn worker");
        return t;
    }

    @Test
    void modLoadsIntoTheGame() {
        assertSame(ModRegistry.SCAFFOLD.get(), BuiltInRegistries.BLOCK.get(ResourceLocation.parse("prisato:scaffold")));
        assertSame(ModRegistry.WORKER.get(), BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse("prisato:worker")));
        CommandTableBlockEntity t = g.table(3, 3);
        // The table exposes its own inventory object as the item handler on its top face.
        assertSame(t.getInventory(), g.level().getCapability(Capabilities.ItemHandler.BLOCK, AT, Direction.UP));
        assertTrue(g.run("/prisato status").contains("0 workers, 0 idle, 0 failed"));
    }

    @Test
    void firstLoginGivesOneTableOnceEvenAfterRespawn() {
        ServerPlayer p = g.player();
        assertTrue(g.console.bootLog().contains("You got a Command Table"));
        assertEquals(1, count(p, ModRegistry.COMMAND_TABLE_ITEM.get()));
        // Kills the player so the server makes a new player object on respawn.
        p.hurt(p.damageSources().fellOutOfWorld(), 1000);
        g.run("tick 25");
        ServerPlayer clone = g.console.server().getPlayerList().getPlayerByName("Dev");
        assertNotSame(p, clone);
        // The clone logs in again; it must not get a second table.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(clone)); // joins again
        assertEquals(0, count(clone, ModRegistry.COMMAND_TABLE_ITEM.get()));
    }

    @Test
    void placingMakesThePlacerOwnerWithTheConfigRoster() {
        g.run("config defaultMaxWorkers 4");
        CommandTableBlockEntity t = g.table(3, 3);
        assertEquals(g.player().getUUID(), t.getOwner());
        assertEquals(4, t.maxWorkers());
    }

    @Test
    void rightClickOpensFourPagesWithArrows() {
        CommandTableBlockEntity t = g.table(3, 3);
        // Slot 2 * 54 + 5 = 113 is slot 5 of the third 54-slot page.
        t.getInventory().setStackInSlot(2 * 54 + 5, new ItemStack(Items.COBBLESTONE, 7));
        CommandTableMenu m = open();
        // 54 table slots for one page plus 36 player slots.
        assertEquals(54 + 36, m.slots.size());
        assertTrue(m.getSlot(5).getItem().isEmpty());
        g.click(">");
        g.click(">");
        assertEquals(7, m.getSlot(5).getItem().getCount());
        // Three clicks back from page 3 go 2, 1 and then wrap to 4, which the screen shows as
        // "4/4".
        for (int i = 0; i < 3; i++) g.click("<");
        assertTrue(g.run("screen").contains("\"4/4\""));
    }

    @Test
    void screenButtonsChangeTheColony() {
        CommandTableBlockEntity t = tableWith(1);
        assertFalse(t.respawnEnabled());
        assertEquals(1, workers().size());
        g.click("-5s");
        // One -5s press takes the delay from 30 to 25.
        assertEquals(25, t.respawnDelaySeconds());
        g.click("-10");
        assertEquals(0, t.maxWorkers());
        // Lowering the maximum also removes workers that are already spawned.
        assertEquals(0, workers().size());
        g.click("+10");
        // Respawn is off, yet raising the maximum still spawns workers up to it.
        assertEquals(10, workers().size());
        g.click("Tools: Diamond");
        assertNotEquals(ToolTier.DIAMOND, t.getToolTier());
        String screen = g.run("screen");
        assertTrue(screen.contains("Workers: 10 / 10") && screen.contains("Respawn: Off"), screen);
    }

    @Test
    void rosterRespawnsKilledWorkersAfterTheDelayAndDropsLostOnes() {
        CommandTableBlockEntity t = tableWith(0);
        // Five presses take the delay from 30 to 5 seconds, the configured minimum.
        for (int i = 0; i < 5; i++) g.click("-5s");
        g.click("-10");
        g.click("+1");
        // Turns respawn back on; the label read "Respawn: Off".
        g.click("Respawn: Off");
        WorkerEntity w = workers().get(0);
        w.hurt(w.damageSources().fellOutOfWorld(), 1000);
        assertTrue(g.tickUntil(w::isRemoved, 40));
        long gone = g.level().getGameTime();
        assertTrue(g.tickUntil(() -> !workers().isEmpty(), 200));
        // 5 seconds is 100 ticks at 20 ticks per second.
        assertTrue(g.level().getGameTime() - gone >= 100, "respawned before the 5 s delay");
        // a worker that vanishes without telling the table holds its place until it times out
        workers().get(0).remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        // UNLOADED_TO_CHUNK removes the worker without a death.
        g.run("tick 200");
        assertTrue(workers().isEmpty());
        assertTrue(g.tickUntil(() -> !workers().isEmpty(), 800));
        // After the timeout the lost worker is replaced once, not counted twice.
        assertEquals(1, t.workerCount());
    }

    @Test
    void sharedStorageTakesItemsGivesThemBackAndDropsThem() {
        CommandTableBlockEntity t = g.table(3, 3);
        g.run("/give Dev cobblestone 20");
        open();
        // A shift-click on the inventory stack moves all 20 into the table; the next one moves
        // them back.
        g.click("cobblestone", "shift");
        assertEquals(20, t.count(Items.COBBLESTONE));
        g.click("cobblestone", "shift");
        assertEquals(0, t.count(Items.COBBLESTONE));
        assertEquals(20, count(g.player(), Items.COBBLESTONE));
        IItemHandler hopper = g.level().getCapability(Capabilities.ItemHandler.BLOCK, AT, Direction.UP);
        // An empty remainder means all 5 coal went in.
        assertTrue(hopper.insertItem(0, new ItemStack(Items.COAL, 5), false).isEmpty());
        // Taking 2 from slot 0 leaves 3 coal in the table.
        assertEquals(2, hopper.extractItem(0, 2, false).getCount());
        assertEquals(3, t.count(Items.COAL));
        // Breaking the table drops what it holds as item entities near it.
        g.run("break 3 64 3");
        assertTrue(g.level().getEntitiesOfClass(ItemEntity.class, new AABB(AT).inflate(2)).stream()
                .anyMatch(e -> e.getItem().is(Items.COAL) && e.getItem().getCount() == 3));
    }

    @Test
    void moveAndQueueWalkWorkersToTheBlockLookedAt() {
        tableWith(2);
        // Looking at a block sets the target that move and queue use.
        g.run("look 12.5 64 3.5");
        assertTrue(g.run("/prisato move").contains("Moving 2 workers."));
        g.run("look -5.5 64 3.5");
        assertTrue(g.run("/prisato queue").contains("Queued move for 2 workers."));
        Set<WorkerEntity> reachedFirst = new HashSet<>();
        assertTrue(g.tickUntil(() -> {
            // A worker counts as having reached the first target once it is within 3 blocks of it
            // (squared distance below 9); both must pass it before the queued target.
            workers().stream().filter(w -> w.distanceToSqr(12.5, 64, 3.5) < 9).forEach(reachedFirst::add);
            return workers().stream().allMatch(w -> w.distanceToSqr(-5.5, 64, 3.5) < 9);
        }, 1200));
        assertEquals(2, reachedFirst.size());
    }

    @Test
    void stopClearsOrdersAndStatusCountsThemWithReasons() {
        tableWith(2);
        g.run("look 12.5 64 3.5", "/prisato move", "tick 5");
        // Five ticks after the move both workers are busy, so none are idle.
        assertTrue(g.run("/prisato status").contains("2 workers, 0 idle, 0 failed"));
        assertTrue(g.run("/prisato stop").contains("Stopped 2 workers."));
        assertTrue(g.run("/prisato status").contains("2 workers, 2 idle, 0 failed"));
        // A worker riding a minecart cannot walk, so its move order fails and status groups the
        // failure by reason.
        Minecart cart = EntityType.MINECART.create(g.level()); // a rider cannot walk: its order fails
        WorkerEntity rider = workers().get(0);
        cart.moveTo(rider.getX(), rider.getY(), rider.getZ());
        g.level().addFreshEntity(cart);
        assertTrue(rider.startRiding(cart));
        // The look target is still the one used for the earlier move.
        g.run("/prisato move", "tick 100");
        String status = g.run("/prisato status");
        assertTrue(status.contains("1 failed | 1x cannot get there while riding"), status);
    }

    @Test
    void designReopensTheDesignMenuOrSaysNotDesigning() {
        // Runs before any table or RTS session exists.
        assertTrue(g.run("/prisato design").contains("You are not designing a blueprint."));
        g.table(3, 3);
        g.send(new EnterRtsPayload(AT));
        // Action 0 with the name "hut" opens the design screen for the session that
        // EnterRtsPayload began.
        g.send(new DesignActionPayload(0, "hut", ""));
        g.run("tick");
        assertInstanceOf(DesignScreen.class, mc.screen);
        mc.setScreen(null);
        g.run("/prisato design", "tick");
        assertInstanceOf(DesignScreen.class, mc.screen);
    }

    @Test
    void onlyTheOwnerConfiguresAndTheLockKeepsOthersOut() {
        CommandTableBlockEntity t = g.table(3, 3);
        // A second player on the same server.
        ServerPlayer bob = g.console.server().login("Bob");
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(AT), Direction.UP, AT, false);
        g.run("/deop Bob", "config lockTableInventory true");
        bob.gameMode.useItemOn(bob, g.level(), bob.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
        // The locked table did not open for Bob; he is still in his own inventory menu.
        assertSame(bob.inventoryMenu, bob.containerMenu);
        g.run("use 3 64 3");
        assertTrue(button(g.player(), BTN_MAX_UP));
        // The owner can still configure while locked: 10 goes up to 11.
        assertEquals(11, t.maxWorkers());
        g.run("config lockTableInventory false");
        bob.gameMode.useItemOn(bob, g.level(), bob.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
        // Once unlocked, Bob may open the table and turn pages, but changing the maximum is
        // refused and the value stays 11.
        assertTrue(button(bob, BTN_PAGE_NEXT));
        assertFalse(button(bob, BTN_MAX_UP));
        assertEquals(11, t.maxWorkers());
    }

    @Test
    void workerCountAndDelayStayWithinTheirBounds() {
        g.run("config defaultMaxWorkers 20", "config maxWorkersPerTable 12", "config minRespawnSeconds 12");
        CommandTableBlockEntity t = g.table(3, 3);
        // The default of 20 is capped to maxWorkersPerTable, 12.
        assertEquals(12, t.maxWorkers()); // the config default is capped too
        g.run("use 3 64 3");
        ServerPlayer p = g.player();
        button(p, BTN_MAX_UP_10);
        assertEquals(12, t.maxWorkers());
        button(p, BTN_MAX_DOWN_10);
        button(p, BTN_MAX_DOWN_10);
        button(p, BTN_MAX_DOWN);
        // 12 minus 10 is 2, the next minus 10 stops at 0, and minus 1 stays at 0.
        assertEquals(0, t.maxWorkers());
        for (int i = 0; i < 4; i++) button(p, BTN_DELAY_DOWN);
        // Four presses would go below minRespawnSeconds, so the delay stops at 12.
        assertEquals(12, t.respawnDelaySeconds());
        for (int i = 0; i < 800; i++) button(p, BTN_DELAY_UP);
        // 800 presses stop at the 3600-second ceiling.
        assertEquals(3600, t.respawnDelaySeconds());
    }
}
