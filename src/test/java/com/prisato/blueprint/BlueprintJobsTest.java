/*
 * Boots a game in a temporary directory that holds two blueprints: one saved through
 * BlueprintLibrary and one Structurize-format file in the shared blueprints/pack folder. Each test
 * then places a table at 2, 2 and enters RTS mode at it. The tests check the library listing the
 * client receives, the detail and hologram data, building a placed blueprint from the table's
 * storage (including clearing cells that were filled in later), and who may design, edit or
 * delete.
 */
package com.prisato.blueprint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prisato.TestGame;
import com.prisato.block.CommandTableBlockEntity;
import com.prisato.client.BlueprintClient;
import com.prisato.client.GhostClient;
import com.prisato.client.RtsClient;
import com.prisato.entity.WorkerEntity;
import com.prisato.network.BlueprintDetailPayload;
import com.prisato.network.BlueprintDetailRequestPayload;
import com.prisato.network.BlueprintEntry;
import com.prisato.network.BlueprintListRequestPayload;
import com.prisato.network.BlueprintPlacePayload;
import com.prisato.network.DesignActionPayload;
import com.prisato.network.EnterRtsPayload;
import com.prisato.network.ExitRtsPayload;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** The blueprint jobs as the client drives them: library, detail and view, placing, design. */
class BlueprintJobsTest {

    /**
     * Default block states are shared instances, so the tests compare them with ==.
     */
    static final BlockState STONE = Blocks.STONE.defaultBlockState(), COBBLE = Blocks.COBBLESTONE.defaultBlockState();

    /**
     * A fresh directory for each test, so blueprints saved in one test do not appear in another.
     */
    @TempDir
    Path gameDir;
    TestGame game;
    CommandTableBlockEntity table;

    @BeforeEach
    void boot() throws Exception {
        // Set before saving and booting so that both blueprint folders resolve under the temporary
        // directory.
        System.setProperty("gameDir", gameDir.toString());
        // A two-block line along x, stone at the origin and cobblestone next to it, with a null
        // author.
        BlueprintLibrary.save(new Blueprint("post", "Post", 2, 1, 1, 0, null,
                Map.of(BlockPos.ZERO, STONE, new BlockPos(1, 0, 0), COBBLE)));
        // a Structurize file in the shared folder: 1x1x1 stone, named as its file
        CompoundTag bp = new CompoundTag();
        bp.putByte("version", (byte) 1);
        bp.putShort("size_x", (short) 1);
        bp.putShort("size_y", (short) 1);
        bp.putShort("size_z", (short) 1);
        ListTag palette = new ListTag();
        palette.add(NbtUtils.writeBlockState(STONE));
        bp.put("palette", palette);
        // One cell, pointing at palette entry 0, which is stone.
        bp.putIntArray("blocks", new int[]{0});
        bp.putString("name", "hut");
        // Written gzip-compressed, in the shared folder's pack subfolder.
        NbtIo.writeCompressed(bp, Files.createDirectories(gameDir.resolve("blueprints/pack")).resolve("hut.blueprint"));
        // Booted only after both files exist.
        game = new TestGame();
        table = game.table(2, 2);
        // Placing and designing need this session; designAndEditRules shows that design is refused
        // without it.
        game.send(new EnterRtsPayload(table.getBlockPos()));
    }

    @AfterEach
    void reset() {
        System.clearProperty("gameDir");
        // Turns design back on for the next test.
        game.run("config allowBlueprintDesign true");
    }

    private void request(net.minecraft.network.protocol.common.custom.CustomPacketPayload p) {
        // Waiting 10 ticks first keeps this request from being dropped by that limit; the tick
        // afterwards lets the reply reach the client.
        game.run("tick 10"); // the server takes one blueprint request per player every 10 ticks
        game.send(p);
        game.run("tick 1");
    }

    @Test
    void libraryListsBothFoldersToTheClient() {
        request(new BlueprintListRequestPayload());
        // The shared file appears under an id made from its folder and file name, with "pack/hut"
        // as its display name.
        BlueprintEntry post = BlueprintClient.find("post"), hut = BlueprintClient.find("x~pack~hut");
        assertEquals(new BlueprintEntry("post", "Post", 2, 1, 1, 2, 0, true), post);
        assertEquals(new BlueprintEntry("x~pack~hut", "pack/hut", 1, 1, 1, 1, 0, false), hut);
        // The client is told the library folder under the game directory.
        assertEquals(gameDir.resolve("prisato/blueprints").toString(), BlueprintClient.folder());
    }

    @Test
    void detailAndViewReachTheClient() {
        request(new BlueprintDetailRequestPayload("post"));
        BlueprintDetailPayload d = BlueprintClient.detail();
        assertEquals(List.of("post", 2, 1, 0), List.of(d.id(), d.previewW(), d.previewH(), d.carve()));
        // One stone and one cobblestone, one for each block of the post.
        assertEquals(Map.of(Items.STONE, 1, Items.COBBLESTONE, 1), d.materials());
        // Both preview cells get a non-zero colour.
        assertTrue(d.colors()[0] != 0 && d.colors()[1] != 0);
        // the view data, as the placing hologram asks for it, turned a quarter
        request(new BlueprintListRequestPayload());
        // Lets the listing arrive so BlueprintClient.find can return the post.
        game.run("tick 10");
        RtsClient.beginPlacing(BlueprintClient.find("post"));
        game.run("tick 2");
        try {
            // With a quarter turn, the line that ran along x now runs along z.
            assertEquals(List.of(new GhostClient.Ghost(BlockPos.ZERO, STONE), new GhostClient.Ghost(new BlockPos(0, 0, 1), COBBLE)),
                    GhostClient.blocks(1));
        } finally {
            // Puts the client back in select mode even if the assertion fails.
            RtsClient.setMode(RtsClient.Mode.SELECT);
        }
    }

    @Test
    void placedBlueprintIsBuiltFromTheTableStorage() throws Exception {
        table.insert(new ItemStack(Items.STONE, 5));
        table.insert(new ItemStack(Items.COBBLESTONE, 5));
        // The roster fills on its own from the configured maximum.
        assertTrue(game.tickUntil(() -> !workers().isEmpty(), 100));
        // turned a quarter and raised one layer: the line runs along z one block above the spot
        game.send(new BlueprintPlacePayload("post", new BlockPos(6, 64, 2), 1, 1,
                workers().stream().map(WorkerEntity::getId).toList()));
        ServerLevel level = game.level();
        assertTrue(game.tickUntil(() -> level.getBlockState(new BlockPos(6, 65, 1)) == STONE
                && level.getBlockState(new BlockPos(6, 65, 2)) == COBBLE, 1200));
        // Building used one of each block, leaving 4 of each.
        assertEquals(List.of(4, 4), List.of(table.count(Items.STONE), table.count(Items.COBBLESTONE)));
        // air above the stone, found filled when the job ends: re-opened and cleared from the top down
        BlueprintLibrary.save(new Blueprint("tower", "Tower", 1, 3, 1, 0, null,
                Map.of(BlockPos.ZERO, STONE, new BlockPos(0, 1, 0), Blocks.AIR.defaultBlockState(), new BlockPos(0, 2, 0), Blocks.AIR.defaultBlockState())));
        // A stone base with two cells above it that must stay air.
        game.send(new BlueprintPlacePayload("tower", new BlockPos(8, 64, 6), 0, 0,
                workers().stream().map(WorkerEntity::getId).toList()));
        // The dirt goes in after the job is placed, into the cells that must be air.
        game.run("/fill 8 65 6 8 66 6 minecraft:dirt");
        BlockPos lower = new BlockPos(8, 65, 6), upper = lower.above();
        assertTrue(game.tickUntil(() -> level.getBlockState(lower).isAir() || level.getBlockState(upper).isAir(), 1200));
        // Whichever cell is cleared first, it must be the upper one, so clearing goes from the top
        // down.
        assertTrue(level.getBlockState(upper).isAir() && !level.getBlockState(lower).isAir());
        // The board keeps a finished job while its audit re-opens cells, so an empty task list
        // means the audit found nothing left to do.
        assertTrue(game.tickUntil(() -> level.getBlockState(lower).isAir() && table.tasks().tasks().isEmpty(), 600));
        assertEquals(STONE, level.getBlockState(lower.below()));
    }

    private List<WorkerEntity> workers() {
        // Workers within 16 blocks of the table.
        return game.level().getEntitiesOfClass(WorkerEntity.class, new AABB(table.getBlockPos()).inflate(16));
    }

    @Test
    void designAndEditRules() throws Exception {
        var p = game.player();
        // no RTS session: no design
        game.send(new ExitRtsPayload());
        // Leaving RTS first means this design request has no session to belong to.
        game.send(new DesignActionPayload(0, "Nope", ""));
        assertFalse(DesignWorld.inSession(p));
        // the server switch off: no design
        game.send(new EnterRtsPayload(table.getBlockPos()));
        game.run("config allowBlueprintDesign false");
        game.send(new DesignActionPayload(0, "Nope", ""));
        assertFalse(DesignWorld.inSession(p));
        game.run("config allowBlueprintDesign true");
        // shared-folder blueprints are never edited nor deleted, not even by an op
        game.send(new DesignActionPayload(1, "", "x~pack~hut"));
        game.send(new DesignActionPayload(5, "", "x~pack~hut"));
        assertFalse(DesignWorld.inSession(p));
        assertTrue(Files.exists(gameDir.resolve("blueprints/pack/hut.blueprint")));
        // someone else's blueprint: only its author or an op may edit or delete it
        BlueprintLibrary.save(new Blueprint("theirs", "Theirs", 1, 1, 1, 0, UUID.randomUUID(), Map.of(BlockPos.ZERO, STONE)));
        // Without op, the player cannot edit or delete another author's blueprint.
        game.run("/deop Dev");
        game.send(new DesignActionPayload(1, "", "theirs"));
        game.send(new DesignActionPayload(5, "", "theirs"));
        assertFalse(DesignWorld.inSession(p));
        // The library keeps its own blueprints as .nbt files under prisato/blueprints.
        assertTrue(Files.exists(gameDir.resolve("prisato/blueprints/theirs.nbt")));
    }
}
