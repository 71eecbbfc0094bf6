package com.prisato.blueprint;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.SharedConstants;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.util.datafix.DataFixers;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * A structure template {@code .nbt} file (or a Structurize {@code .blueprint} file). Coordinates
 * are stored with the lowest corner at the origin; {@link #sx}{@code *}{@link #sy}{@code *}{@link #sz}
 * is the bounding box.
 */
public class Blueprint {

    public final String id;
    public final String name;
    public final int sx, sy, sz;
    public final int floor;
    public final UUID author;
    /**
     * True for Structurize/MineColonies blueprints read (read-only) from {@code <game folder>/blueprints}
     * - they are not written to or duplicated into the RTS library.
     */
    public final boolean external;

    /** Local positions inside the bounding box. Ignored blocks (voids, jigsaws, structure blocks,
     *  liquids) are left out when loading. */
    public final Map<BlockPos, BlockState> blocks;

    public Blueprint(String id, String name, int sx, int sy, int sz, int floor, UUID author,
                     Map<BlockPos, BlockState> blocks) {
        this(id, name, sx, sy, sz, floor, author, blocks, false);
    }

    public Blueprint(String id, String name, int sx, int sy, int sz, int floor, UUID author,
                     Map<BlockPos, BlockState> blocks, boolean external) {
        this.external = external;
        this.id = id;
        this.name = name;
        this.sx = sx;
        this.sy = sy;
        this.sz = sz;
        this.floor = floor;
        this.author = author;
        this.blocks = blocks;
    }

    /** A visiting (non-library) view of this blueprint under a new id/name. */
    public Blueprint asExternal(String newId, String newName) {
        return new Blueprint(newId, newName, sx, sy, sz, floor, author, blocks, true);
    }

    public int blockCount() {
        int n = 0;
        for (BlockState s : blocks.values()) if (!s.isAir()) n++;
        return n;
    }

    /**
     * The material bill: one entry per placeable item, with the actual block count (double slabs 2,
     * stacked candles/layers/pickles/eggs N). Upper door/plant halves and bed heads are skipped so
     * they cost once; air, liquids and structure voids cost nothing. Insertion-ordered so the list
     * is stable.
     */
    public Map<Item, Integer> cost() {
        Map<Item, Integer> cost = new LinkedHashMap<>();
        for (BlockState s : blocks.values()) {
            Item item = costItem(s);
            if (item != null) cost.merge(item, costCount(s), Integer::sum);
        }
        return cost;
    }

    /** The primary item a block asks for, or null if it costs nothing. */
    public static Item costItem(BlockState s) {
        if (s.isAir() || s.getBlock() instanceof LiquidBlock || s.is(Blocks.STRUCTURE_VOID)) return null;
        if (s.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && s.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER) return null;
        if (s.hasProperty(BlockStateProperties.BED_PART)
                && s.getValue(BlockStateProperties.BED_PART) == BedPart.HEAD) return null;
        Item item = s.getBlock().asItem();
        return item == Items.AIR ? null : item;
    }

    /** How many of the item the state uses - double slabs, layers, candles, pickles, eggs. */
    public static int costCount(BlockState s) {
        if (s.hasProperty(BlockStateProperties.SLAB_TYPE)
                && s.getValue(BlockStateProperties.SLAB_TYPE) == SlabType.DOUBLE) return 2;
        if (s.hasProperty(BlockStateProperties.LAYERS)) return s.getValue(BlockStateProperties.LAYERS);
        if (s.hasProperty(BlockStateProperties.CANDLES)) return s.getValue(BlockStateProperties.CANDLES);
        if (s.hasProperty(BlockStateProperties.PICKLES)) return s.getValue(BlockStateProperties.PICKLES);
        if (s.hasProperty(BlockStateProperties.EGGS)) return s.getValue(BlockStateProperties.EGGS);
        return 1;
    }

    /**
     * The items that can settle a requirement: the block's own item plus natural alternatives -
     * grass-family surfaces also take dirt, stone takes cobblestone, deepslate takes cobbled
     * deepslate. Empty if the state costs nothing.
     */
    public static List<Item> costOptions(BlockState s) {
        Item primary = costItem(s);
        if (primary == null) return List.of();
        List<Item> options = new ArrayList<>();
        options.add(primary);
        net.minecraft.world.level.block.Block b = s.getBlock();
        if (b == Blocks.GRASS_BLOCK || b == Blocks.DIRT_PATH || b == Blocks.FARMLAND || b == Blocks.PODZOL
                || b == Blocks.MYCELIUM || b == Blocks.COARSE_DIRT || b == Blocks.ROOTED_DIRT) {
            options.add(Items.DIRT);
        } else if (b == Blocks.STONE) {
            options.add(Items.COBBLESTONE);
        } else if (b == Blocks.DEEPSLATE) {
            options.add(Items.COBBLED_DEEPSLATE);
        }
        return options;
    }

    /** Blocks that must not end up in the world at all (markers, jigsaws, liquids). */
    public static boolean ignored(BlockState s) {
        return s.is(Blocks.STRUCTURE_VOID) || s.is(Blocks.JIGSAW) || s.is(Blocks.STRUCTURE_BLOCK)
                || s.getBlock() instanceof LiquidBlock;
    }

    /**
     * A copy of this blueprint turned {@code quarterTurns} times clockwise. The whole bounding box
     * rotates together and stays at the origin. {@code sy} unchanged.
     */
    public Blueprint rotated(int quarterTurns) {
        int turns = ((quarterTurns % 4) + 4) % 4;
        if (turns == 0) return this;
        Rotation rot = Rotation.values()[turns];
        // Rotate about the corner (0,0) and re-anchor the box back to the origin - the way
        // structure templates do.
        net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings settings =
                new net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings()
                        .setRotation(rot);
        Map<BlockPos, BlockState> moved = new LinkedHashMap<>();
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        List<Map.Entry<BlockPos, BlockState>> entries = new ArrayList<>(blocks.entrySet());
        for (Map.Entry<BlockPos, BlockState> e : entries) {
            BlockPos p = net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate
                    .calculateRelativePosition(settings, e.getKey());
            minX = Math.min(minX, p.getX()); minZ = Math.min(minZ, p.getZ());
            maxX = Math.max(maxX, p.getX()); maxZ = Math.max(maxZ, p.getZ());
        }
        // also include the rotated footprint box (it can reach beyond the blocks' corners)
        // so every block lands inside the new size.
        BlockPos c1 = net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate
                .calculateRelativePosition(settings, new BlockPos(0, 0, 0));
        BlockPos c2 = net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate
                .calculateRelativePosition(settings, new BlockPos(sx - 1, 0, sz - 1));
        minX = Math.min(minX, Math.min(c1.getX(), c2.getX())); minZ = Math.min(minZ, Math.min(c1.getZ(), c2.getZ()));
        maxX = Math.max(maxX, Math.max(c1.getX(), c2.getX())); maxZ = Math.max(maxZ, Math.max(c1.getZ(), c2.getZ()));
        for (Map.Entry<BlockPos, BlockState> e : entries) {
            BlockPos p = net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate
                    .calculateRelativePosition(settings, e.getKey());
            moved.put(new BlockPos(p.getX() - minX, p.getY(), p.getZ() - minZ), e.getValue().rotate(rot));
        }
        return new Blueprint(id, name, maxX - minX + 1, sy, maxZ - minZ + 1, floor, author, moved, external);
    }

    // -- file I/O ---------------------------------------------------------------------------

    public static Blueprint load(Path file) throws IOException {
        String fileName = file.getFileName().toString();
        if (fileName.endsWith(".blueprint")) {
            String stem = fileName.substring(0, fileName.length() - ".blueprint".length());
            return StructurizeReader.read(file, stem);
        }
        String id = fileName.endsWith(".nbt") ? fileName.substring(0, fileName.length() - 4) : fileName;
        CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        // Structure files keep their DataVersion - datafix older ones up, or block-id remapping
        // silently ruins blocks of versions that renamed them.
        int fileVersion = root.contains("DataVersion", Tag.TAG_INT) ? root.getInt("DataVersion") : 0;
        int currentVersion = SharedConstants.getCurrentVersion().getDataVersion().getVersion();
        if (fileVersion > 0 && fileVersion < currentVersion) {
            try {
                root = DataFixTypes.STRUCTURE.updateToCurrentVersion(DataFixers.getDataFixer(), root, fileVersion);
            } catch (RuntimeException ignored) {
                // an unreadable upgrade is no reason to lose the blueprint - build with raw data
            }
        }

        ListTag size = root.getList("size", Tag.TAG_INT);
        int sx = Math.max(1, size.getInt(0));
        int sy = Math.max(1, size.getInt(1));
        int sz = Math.max(1, size.getInt(2));

        // palette: the first of "palettes" if present, otherwise the plain "palette"
        ListTag paletteTag;
        if (root.contains("palettes", Tag.TAG_LIST)) {
            paletteTag = root.getList("palettes", Tag.TAG_LIST).getList(0);
        } else {
            paletteTag = root.getList("palette", Tag.TAG_COMPOUND);
        }
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteTag.size(); i++) {
            palette.add(NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), paletteTag.getCompound(i)));
        }

        Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
        ListTag list = root.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag b = list.getCompound(i);
            ListTag pos = b.getList("pos", Tag.TAG_INT);
            int index = b.getInt("state");
            if (index < 0 || index >= palette.size()) continue;
            BlockState state = palette.get(index);
            if (ignored(state)) continue;
            blocks.put(new BlockPos(pos.getInt(0), pos.getInt(1), pos.getInt(2)), state);
        }

        int floor = 0;
        UUID author = null;
        String name = id;
        if (root.contains("prisato", Tag.TAG_COMPOUND)) {
            CompoundTag extra = root.getCompound("prisato");
            floor = extra.getInt("floor");
            if (extra.hasUUID("author")) author = extra.getUUID("author");
            if (extra.contains("name")) name = extra.getString("name");
        }
        return new Blueprint(id, name, sx, sy, sz, floor, author, blocks);
    }

    public void save(Path file) throws IOException {
        List<BlockState> palette = new ArrayList<>();
        ListTag blockList = new ListTag();
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            int index = palette.indexOf(e.getValue());
            if (index < 0) {
                palette.add(e.getValue());
                index = palette.size() - 1;
            }
            CompoundTag b = new CompoundTag();
            ListTag pos = new ListTag();
            pos.add(IntTag.valueOf(e.getKey().getX()));
            pos.add(IntTag.valueOf(e.getKey().getY()));
            pos.add(IntTag.valueOf(e.getKey().getZ()));
            b.put("pos", pos);
            b.putInt("state", index);
            blockList.add(b);
        }

        ListTag paletteTag = new ListTag();
        for (BlockState s : palette) paletteTag.add(NbtUtils.writeBlockState(s));

        ListTag size = new ListTag();
        size.add(IntTag.valueOf(sx));
        size.add(IntTag.valueOf(sy));
        size.add(IntTag.valueOf(sz));

        CompoundTag root = new CompoundTag();
        root.put("size", size);
        root.put("palette", paletteTag);
        root.put("blocks", blockList);
        root.put("entities", new ListTag());
        root.putInt("DataVersion", SharedConstants.getCurrentVersion().getDataVersion().getVersion());
        // floor, name and author are ours - vanilla readers ignore unknown root keys
        CompoundTag extra = new CompoundTag();
        extra.putInt("floor", floor);
        extra.putString("name", name);
        if (author != null) extra.putUUID("author", author);
        root.put("prisato", extra);
        NbtIo.writeCompressed(root, file);
    }
}
