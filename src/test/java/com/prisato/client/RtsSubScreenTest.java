/*
 * Covers the screens reached from RTS mode. Before each test, gameDir points at a fresh temp
 * folder and an "arch" blueprint is saved there. This happens before TestGame starts, so the
 * library already holds it. pickArch opens the library, picks Arch and waits for its detail. The
 * tests use these helpers to check crafting from the table's storage, paging the manual and the
 * shared inventory round trip. They also check the blueprint detail and its 3D view, placing a
 * turned, raised and pushed plan, and the design dimension from new to delete.
 */
package com.prisato.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prisato.TestGame;
import com.prisato.block.CommandTableBlockEntity;
import com.prisato.blueprint.Blueprint;
import com.prisato.blueprint.BlueprintLibrary;
import com.prisato.blueprint.DesignWorld;
import com.prisato.server.RtsServer;
import com.prisato.task.AreaTask;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The screens RTS mode opens: crafting, manual, the table's inventory, the blueprint library, its 3D view, design. */
class RtsSubScreenTest {

    @TempDir
    Path gameDir;
    private TestGame game;
    private Minecraft mc;
    private CommandTableBlockEntity table;

    @BeforeEach
    void boot() throws Exception {
        // Set before the save and before TestGame, so both the library write and the running game
        // resolve the same temp folder.
        System.setProperty("gameDir", gameDir.toString());
        BlockState stone = Blocks.STONE.defaultBlockState();
        // Stone at (0,0,0) and (1,0,0), cobblestone at (0,1,0): a 2 x 2 x 1 plan with floor 0 and
        // no author.
        BlueprintLibrary.save(new Blueprint("arch", "Arch", 2, 2, 1, 0, null, Map.of(BlockPos.ZERO, stone,
                new BlockPos(1, 0, 0), stone, new BlockPos(0, 1, 0), Blocks.COBBLESTONE.defaultBlockState())));
        game = new TestGame();
        mc = Minecraft.getInstance();
    }

    @AfterEach
    void clearGameDir() {
        System.clearProperty("gameDir");
    }

    private String click(String what, String... mods) {
        return game.click(what, mods);
    }

    /** RTS mode entered from the screen of the table at 3 64 3. */
    private void enter() {
        table = game.table(3, 3);
        game.run("use 3 64 3", "tick");
        click("Enter RTS mode");
    }

    /** The blueprint library opened from RTS mode (P), its list come in, and the Arch picked in it. */
    private void pickArch() {
        // The ticks before and after P let the library list arrive before Arch is clicked.
        game.run("tick 10", "key P", "tick");
        assertInstanceOf(BlueprintsScreen.class, mc.screen);
        click("Arch");
        assertTrue(game.tickUntil(() -> BlueprintClient.detail() != null, 20));
        game.run("tick 10"); // the server answers one blueprint request in 10 ticks
    }

    @Test
    void craftingScreenCraftsFromTheSharedStorage() {
        enter();
        table.insert(new ItemStack(Items.OAK_LOG, 20));
        game.run("tick 10", "key I", "tick");
        assertInstanceOf(CraftingScreen.class, mc.screen);
        click("Search...");
        game.run("type oak planks", "tick");
        assertFalse(game.run("screen").contains("minecraft:crafting_table"));
        click("oak_planks");
        assertTrue(game.run("screen").contains("\"makes 4\""));
        // x1 uses 1 log for 4 planks; x10 adds 40 (44 in all). x64 then meets only 9 logs left and
        // makes 36, so planks reach 80 and logs reach 0.
        click("x1");
        assertEquals(4, table.count(Items.OAK_PLANKS));
        click("x10");
        assertEquals(44, table.count(Items.OAK_PLANKS));
        click("x64");
        assertEquals(80, table.count(Items.OAK_PLANKS));
        assertEquals(0, table.count(Items.OAK_LOG));
        game.run("key ESCAPE", "tick");
        assertInstanceOf(RtsScreen.class, mc.screen);
        assertTrue(RtsClient.isActive());
    }

    @Test
    void manualTurnsItsPages() {
        enter();
        click("enchanted_book");
        assertInstanceOf(ManualScreen.class, mc.screen);
        assertTrue(game.run("screen").contains("\"Page 1 of "));
        click(">");
        assertTrue(game.run("screen").contains("\"Contents\""));
        game.run("key RIGHT");
        String s = game.run("screen");
        assertTrue(s.contains("\"Page 3 of "), s);
        // The scroll steps back one page, from 3 to 2, so < then lands on page 1.
        game.run("scroll 200 100 1");
        click("<");
        assertTrue(game.run("screen").contains("\"Page 1 of "));
        // every page's text ends above the page arrows (y 169), the long mine zone entry's too
        String all = "";
        // Pages forward until the header reads "Page N of N" (the backreference matches equal
        // numbers). On every page, each black text line must start at y 160 or less, which keeps
        // it clear of the arrows at 169.
        do {
            s = game.run("key RIGHT", "screen");
            all += s;
            for (String l : s.split("\n")) {
                String[] w = l.trim().split(" ");
                // Dump lines read "text x,y #colour ..."; the y comes after the comma of the
                // second word.
                if (w[0].equals("text") && w[2].equals("#000000")) assertTrue(Integer.parseInt(w[1].split(",")[1]) <= 160, s);
            }
        } while (!s.matches("(?s).*\"Page (\\d+) of \\1\".*"));
        assertTrue(all.contains("Mine zone: drag a"));
        click("Done");
        assertInstanceOf(RtsScreen.class, mc.screen);
    }

    @Test
    void sharedInventoryOpensFromRtsModeAndComesBack() {
        enter();
        table.insert(new ItemStack(Items.COBBLESTONE, 7));
        click("chest");
        // The tick lets the server open the menu.
        game.run("tick");
        assertInstanceOf(CommandTableScreen.class, mc.screen);
        String s = game.run("screen");
        // Opened from RTS mode, the table screen holds the storage but not the Enter RTS mode
        // button.
        assertTrue(s.contains("minecraft:cobblestone") && !s.contains("Enter RTS mode"), s);
        game.run("key ESCAPE", "tick 2");
        assertInstanceOf(RtsScreen.class, mc.screen);
        assertTrue(RtsClient.isActive() && RtsServer.hasSession(game.player()));
    }

    @Test
    void blueprintDetailAndTheThreeDView() {
        enter();
        pickArch();
        String s = game.run("screen");
        // The table is empty, so the need / have counts read 2 / 0 for stone and 1 / 0 for
        // cobblestone.
        for (String shown : new String[]{"2 x 2 x 1   3 blocks", "Materials (need / have)", "2 / 0", "1 / 0"}) {
            assertTrue(s.contains("\"" + shown + "\""), shown + " in\n" + s);
        }
        click("3D View");
        assertInstanceOf(BlueprintViewScreen.class, mc.screen);
        s = game.run("screen");
        // The 3D view starts on the top layer, 2 of 2; Layer - shows layer 1 and All goes back to
        // 2 / 2.
        assertTrue(s.contains("\"Arch  (2 x 2 x 1)\"") && s.contains("\"Layer 2 / 2 "), s);
        click("Layer -");
        assertTrue(game.run("screen").contains("\"Layer 1 / 2 "));
        click("All");
        assertTrue(game.run("screen").contains("\"Layer 2 / 2 "));
        click("Back");
        assertInstanceOf(BlueprintsScreen.class, mc.screen);
    }

    @Test
    void placesABlueprintTurnedRaisedAndPushed() {
        enter();
        table.insert(new ItemStack(Items.STONE, 4));
        table.insert(new ItemStack(Items.COBBLESTONE, 2));
        pickArch();
        click("Place");
        assertInstanceOf(RtsScreen.class, mc.screen);
        assertTrue(game.run("screen").contains("\"Blueprint: Arch"));
        // PERIOD turns the plan a quarter, then Raise lifts it one block and Forward pushes it one
        // block along the camera's heading.
        game.run("key PERIOD");
        click("Raise");
        click("Forward");
        double[] p = RtsClient.project(mc, new Vec3(4.5, 64, -1.5));
        game.run("click " + Math.round(p[0]) + " " + Math.round(p[1]), "tick");
        // the spot 4 64 -2 pushed one block forward (south, the camera's way), the plan turned to 1 x 2, one block up
        AreaTask task = table.tasks().tasks().get(0);
        // One block wide in x and two tall, from y 65 (one above the clicked 64) to 66, spanning z
        // -2 to -1.
        assertEquals(List.of(new BlockPos(4, 65, -2), new BlockPos(4, 66, -1)), List.of(task.min(), task.max()));
        assertEquals("Arch", task.label());
        assertTrue(game.run("screen").contains("\"Select / Move"));
    }

    @Test
    void designScreenNewSaveEditClearDiscardAndDelete() {
        enter();
        // The dirt checks that the inventory is set aside while designing and handed back after.
        game.run("/give Dev minecraft:dirt 3", "tick 10", "key P", "tick");
        click("Name");
        game.run("type Gate");
        click("New design");
        assertTrue(game.tickUntil(() -> mc.screen instanceof DesignScreen, 20));
        ServerPlayer p = game.player();
        assertEquals(DesignWorld.DIM, p.level().dimension());
        assertEquals(GameType.CREATIVE, p.gameMode.getGameModeForPlayer());
        assertTrue(p.getInventory().isEmpty(), "the inventory is kept aside");
        assertFalse(RtsClient.isActive());
        assertTrue(game.run("screen").contains("\"Designing: Gate\""));
        // the flat design world as DesignWorld expects it, outside the plot too
        BlockPos plot = p.blockPosition();
        // Sampled 40 blocks east of the player at y 0, 14, 15 and 16, so it covers ground outside
        // the plot.
        assertEquals(List.of(Blocks.BEDROCK, Blocks.DIRT, Blocks.GRASS_BLOCK, Blocks.AIR), List.of(0, 14, 15, 16).stream()
                .map(y -> game.level().getBlockState(new BlockPos(plot.getX() + 40, y, plot.getZ())).getBlock()).toList());
        click("Back to building");
        assertNull(mc.screen);
        // Places one stone on the grass at y 15, two blocks east; /prisato design reopens the
        // design screen.
        game.run("/give Dev minecraft:stone 1", "slot 0", "use " + (plot.getX() + 2) + " 15 " + plot.getZ() + " UP", "/prisato design", "tick");
        click("Save and leave");
        // The name "Gate" is saved under the id "gate" with one block and the designer's UUID as
        // author.
        assertEquals(1, BlueprintLibrary.get("gate").blocks.size());
        assertEquals(p.getUUID(), BlueprintLibrary.get("gate").author);
        assertEquals(game.console.server().overworld(), game.level());
        assertEquals(GameType.SURVIVAL, p.gameMode.getGameModeForPlayer());
        assertTrue(game.run("inv").contains("3 minecraft:dirt"), "the inventory is handed back");

        enter();
        game.run("tick 10", "key P", "tick");
        click("Gate");
        // Editing loads the saved stone back near the player; clearing removes it. Leaving without
        // saving keeps the stored one-block version.
        click("Edit");
        assertTrue(game.tickUntil(() -> mc.screen instanceof DesignScreen, 20));
        BlockPos me = game.player().blockPosition();
        assertTrue(stoneNear(me));
        click("Clear the plot");
        assertFalse(stoneNear(me));
        game.run("/prisato design", "tick");
        click("Leave without saving");
        assertEquals(1, BlueprintLibrary.get("gate").blocks.size());

        enter();
        game.run("tick 10", "key P", "tick");
        click("Gate");
        click("Delete");
        // Deleting takes a second, confirming click.
        click("Sure?");
        assertNull(BlueprintLibrary.get("gate"));
        // The client copy of the list drops the entry within 20 ticks.
        assertTrue(game.tickUntil(() -> BlueprintClient.find("gate") == null, 20));
    }

    /**
     * Scans a 41 x 4 x 41 box from the player's block up 3 and returns on the first stone found.
     */
    private boolean stoneNear(BlockPos me) {
        for (BlockPos p : BlockPos.betweenClosed(me.offset(-20, 0, -20), me.offset(20, 3, 20))) {
            if (game.level().getBlockState(p).is(Blocks.STONE)) return true;
        }
        return false;
    }
}
