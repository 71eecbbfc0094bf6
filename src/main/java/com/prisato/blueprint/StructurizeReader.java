package com.prisato.blueprint;

import com.mojang.datafixers.DataFixer;
import com.mojang.serialization.Dynamic;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.SharedConstants;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.datafix.DataFixers;
import net.minecraft.util.datafix.fixes.References;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Reads the Structurize/MineColonies {@code .blueprint} format: a palette of
 * block states and a palette-indexed block array in gzip NBT:
 *
 * <pre>{@code
 *  version     byte    1
 *  palette     list    BlockState compounds
 *  size_x/y/z  short   dimensions
 *  name        string  structure display name
 *  mcversion   int     DataVersion the palette was written under
 *  blocks      int[]   palette index per cell, two shorts packed per int,
 *                      in y-then-z-then-x order (x fastest, y slowest)
 * }</pre>
 *
 * Block-entity NBT is not read. MineColonies hut blocks only mark the floor
 * level and Structurize substitution blocks are dropped.
 */
final class StructurizeReader {

    /** Data version assumed when a file carries none; palettes at or below it
     *  are read without data fixing. */
    private static final int OLDEST_FLAT_VERSION = 1343;

    /** Refuse absurd dimensions from a hostile file before allocating over them. */
    private static final long MAX_CELLS = 8_000_000L;

    private StructurizeReader() {}

    static Blueprint read(Path file, String id) throws IOException {
        CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        if (root.getByte("version") != 1) throw new IOException("unsupported blueprint version");

        int sx = root.getShort("size_x"), sy = root.getShort("size_y"), sz = root.getShort("size_z");
        if (sx <= 0 || sy <= 0 || sz <= 0 || (long) sx * sy * sz > MAX_CELLS)
            throw new IOException("bad blueprint size");

        int fileVersion = root.contains("mcversion") ? root.getInt("mcversion") : OLDEST_FLAT_VERSION;
        int currentVersion = SharedConstants.getCurrentVersion().getDataVersion().getVersion();
        DataFixer fixer = DataFixers.getDataFixer();

        ListTag paletteTag = root.getList("palette", Tag.TAG_COMPOUND);
        List<BlockState> palette = new ArrayList<>(paletteTag.size());
        for (int i = 0; i < paletteTag.size(); i++) {
            CompoundTag entry = paletteTag.getCompound(i);
            BlockState state;
            try {
                CompoundTag fixed = entry;
                if (fileVersion > OLDEST_FLAT_VERSION && fileVersion < currentVersion) {
                    Dynamic<Tag> updated = fixer.update(References.BLOCK_STATE, new Dynamic<>(NbtOps.INSTANCE, entry), fileVersion, currentVersion);
                    if (updated.getValue() instanceof CompoundTag c) fixed = c;
                }
                state = NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), fixed);
            } catch (Exception e) {
                // A state this instance cannot parse degrades to air rather than
                // failing the whole structure.
                state = Blocks.AIR.defaultBlockState();
            }
            palette.add(state);
        }

        int[] packed = root.getIntArray("blocks");
        int total = sx * sy * sz;
        Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
        int hutFloor = Integer.MAX_VALUE;

        for (int i = 0; i < total; i++) {
            int word = i >> 1;
            if (word >= packed.length) break;
            int index = (i & 1) == 0 ? (short) (packed[word] >> 16) : (short) packed[word];
            if (index < 0 || index >= palette.size()) continue;
            BlockState state = palette.get(index);
            if (state.isAir() || Blueprint.ignored(state)) continue;

            int y = i / (sx * sz);
            int rem = i % (sx * sz);
            int z = rem / sx, x = rem % sx;

            ResourceLocation key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            // Hut blocks are not placed; the lowest one sets the floor.
            if (isHutBlock(key)) { hutFloor = Math.min(hutFloor, y); continue; }
            if (isPlaceholder(key)) continue;
            blocks.put(new BlockPos(x, y, z), state);
        }

        if (blocks.isEmpty()) throw new IOException("blueprint has no usable blocks");
        String name = root.contains("name") && !root.getString("name").isBlank() ? root.getString("name") : id;
        int floor = hutFloor == Integer.MAX_VALUE ? 0 : hutFloor;
        return new Blueprint(id, name, sx, sy, sz, floor, null, blocks);
    }

    private static boolean isHutBlock(ResourceLocation key) {
        return key.getNamespace().equals("minecolonies") && key.getPath().startsWith("blockhut");
    }

    private static boolean isPlaceholder(ResourceLocation key) {
        return key.getNamespace().equals("structurize") && key.getPath().contains("substitution");
    }
}
