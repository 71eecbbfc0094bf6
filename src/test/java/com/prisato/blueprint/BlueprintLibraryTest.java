/*
 * Checks the blueprint library against a throwaway game directory. The test points the gameDir
 * system property at a JUnit temp folder. It then writes one compressed structure template and one
 * packed-index blueprint straight into the library folder with NbtIo, and checks that list()
 * parses both. It goes on to check that save writes a .nbt that get reads back and that delete
 * removes it from both get and list. The property is JVM-wide, so the AfterEach hook clears it and
 * later tests don't resolve paths into a deleted folder.
 */
package com.prisato.blueprint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** The blueprint library on disk: structure .nbt and Structurize .blueprint files, save, get, delete. */
class BlueprintLibraryTest {

    /**
     * JUnit makes a fresh directory for each test and removes it afterwards, so every run starts
     * with an empty library folder.
     */
    @TempDir
    Path gameDir;

    @AfterEach
    void resetGameDir() {
        System.clearProperty("gameDir");
    }

    /**
     * Builds an NBT list of IntTag in argument order; ints(2, 3, 1) gives [2, 3, 1], the shape
     * used for both a size vector and a pos triple.
     */
    private static ListTag ints(int... values) {
        ListTag list = new ListTag();
        for (int v : values) list.add(IntTag.valueOf(v));
        return list;
    }

    /**
     * One entry of a structure template's blocks list: a three-int position plus an index into
     * that template's palette.
     */
    private static CompoundTag cell(int x, int y, int z, int state) {
        CompoundTag b = new CompoundTag();
        b.put("pos", ints(x, y, z));
        b.putInt("state", state);
        return b;
    }

    @Test
    void listsReadsSavesAndDeletesBlueprints() throws Exception {
        // Must be set before folder() is called, because the assertion below shows the folder is
        // resolved under this directory.
        System.setProperty("gameDir", gameDir.toString()); // FMLPaths.GAMEDIR follows it
        Path dir = BlueprintLibrary.folder();
        // The files written next go into this same folder, so list() finds them without save()
        // having produced them.
        assertEquals(gameDir.resolve("prisato").resolve("blueprints"), dir);

        BlockState stone = Blocks.STONE.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();

        // a vanilla structure template: 2x3x1, stone at the bottom, stone on top, air kept as "carve"
        CompoundTag nbt = new CompoundTag();
        nbt.put("size", ints(2, 3, 1));
        ListTag palette = new ListTag();
        palette.add(NbtUtils.writeBlockState(stone));
        palette.add(NbtUtils.writeBlockState(air));
        nbt.put("palette", palette);
        ListTag blocks = new ListTag();
        // Palette 0 is stone, so (0,0,0) and (1,2,0) are stone; (1,0,0) points at palette 1, air;
        // positions not listed, such as (0,1,0), stay absent.
        blocks.add(cell(0, 0, 0, 0));
        blocks.add(cell(1, 2, 0, 0));
        blocks.add(cell(1, 0, 0, 1));
        nbt.put("blocks", blocks);
        nbt.putInt("DataVersion", 3955);
        CompoundTag extra = new CompoundTag();
        extra.putString("name", "Tower");
        nbt.put("prisato", extra);
        NbtIo.writeCompressed(nbt, dir.resolve("tower.nbt"));

        // a Structurize blueprint 2x1x1: both cells palette 1 (stone), two shorts packed in one int
        CompoundTag bp = new CompoundTag();
        bp.putByte("version", (byte) 1);
        bp.putShort("size_x", (short) 2);
        bp.putShort("size_y", (short) 1);
        bp.putShort("size_z", (short) 1);
        ListTag bpPalette = new ListTag();
        bpPalette.add(NbtUtils.writeBlockState(air));
        bpPalette.add(NbtUtils.writeBlockState(stone));
        bp.put("palette", bpPalette);
        // (1 << 16) | 1 = 65537: the high 16 bits and the low 16 bits both hold 1, and index 1 of
        // bpPalette is stone, so the 2x1x1 hut is two stone cells.
        bp.putIntArray("blocks", new int[]{(1 << 16) | 1});
        bp.putInt("mcversion", 3955);
        bp.putString("name", "Hut");
        NbtIo.writeCompressed(bp, dir.resolve("hut.blueprint"));

        // Collectors.toMap throws on a duplicate key, so this line also requires list() to yield
        // each id once.
        Map<String, Blueprint> listed = BlueprintLibrary.list().stream()
                .collect(Collectors.toMap(b -> b.id, b -> b));
        Blueprint tower = listed.get("tower");
        assertEquals("Tower", tower.name);
        assertEquals(List.of(2, 3, 1), List.of(tower.sx, tower.sy, tower.sz));
        // Three cells were written but the count is 2: the air cell is not counted, although the
        // next line shows it is still kept in blocks.
        assertEquals(2, tower.blockCount());
        // Air from the palette survives as a real entry, which is different from a position that
        // is simply missing.
        assertEquals(air, tower.blocks.get(new BlockPos(1, 0, 0)));
        Blueprint hut = listed.get("hut");
        assertEquals("Hut", hut.name);
        assertEquals(List.of(2, 1, 1), List.of(hut.sx, hut.sy, hut.sz));
        assertEquals(2, hut.blockCount());
        assertEquals(stone, hut.blocks.get(new BlockPos(1, 0, 0)));

        UUID author = UUID.randomUUID();
        // Arguments as the asserts use them: id, display name, the three sizes, floor, author and
        // the block map.
        BlueprintLibrary.save(new Blueprint("wall", "My Wall", 1, 2, 1, 1, author,
                Map.of(new BlockPos(0, 0, 0), stone, new BlockPos(0, 1, 0), stone)));
        // The id becomes the file name with a .nbt suffix in the library folder.
        assertTrue(Files.isRegularFile(dir.resolve("wall.nbt")));
        Blueprint wall = BlueprintLibrary.get("wall");
        assertEquals("My Wall", wall.name);
        assertEquals(1, wall.floor);
        assertEquals(author, wall.author);
        assertEquals(Map.of(new BlockPos(0, 0, 0), stone, new BlockPos(0, 1, 0), stone), wall.blocks);

        // delete returns true for a file it removed; afterwards get yields null rather than
        // throwing, and list no longer contains the id.
        assertTrue(BlueprintLibrary.delete("wall"));
        assertNull(BlueprintLibrary.get("wall"));
        assertFalse(BlueprintLibrary.list().stream().anyMatch(b -> b.id.equals("wall")));
    }
}
