// Stand-in for Minecraft's Blocks (host not available here): the vanilla blocks the mod and the jobs use, registered as minecraft:<name>.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

public class Blocks {
    private static final Property<?> FACING = BlockStateProperties.HORIZONTAL_FACING, WET = BlockStateProperties.WATERLOGGED,
            HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

    public static final Block AIR = reg("air", new Block(p().air().noCollission().replaceable()), "");
    public static final Block STONE = reg("stone", new Block(stone(1.5f, MapColor.STONE)), "cobblestone");
    public static final Block COBBLESTONE = reg("cobblestone", new Block(stone(2f, MapColor.STONE)));
    public static final Block DEEPSLATE = reg("deepslate", new Block(stone(3f, MapColor.DEEPSLATE)), "cobbled_deepslate");
    public static final Block COBBLED_DEEPSLATE = reg("cobbled_deepslate", new Block(stone(3.5f, MapColor.DEEPSLATE)));
    public static final Block GRASS_BLOCK = reg("grass_block", new Block(soil(0.6f, MapColor.GRASS)), "dirt");
    public static final Block DIRT = reg("dirt", new Block(soil(0.5f, MapColor.DIRT)));
    public static final Block COARSE_DIRT = reg("coarse_dirt", new Block(soil(0.5f, MapColor.DIRT)));
    public static final Block PODZOL = reg("podzol", new Block(soil(0.5f, MapColor.PODZOL)), "dirt");
    public static final Block ROOTED_DIRT = reg("rooted_dirt", new Block(soil(0.5f, MapColor.DIRT)));
    public static final Block MYCELIUM = reg("mycelium", new Block(soil(0.6f, MapColor.COLOR_PURPLE)), "dirt");
    public static final Block DIRT_PATH = reg("dirt_path", new Block(soil(0.65f, MapColor.DIRT)), "dirt");
    public static final Block FARMLAND = reg("farmland", new FarmBlock(soil(0.6f, MapColor.DIRT)), "dirt");
    public static final Block SAND = reg("sand", new Block(soil(0.5f, MapColor.SAND)));
    /**
     * This always drops gravel, while vanilla sometimes drops flint instead.
     */
    public static final Block GRAVEL = reg("gravel", new Block(soil(0.6f, MapColor.STONE)));
    public static final Block BEDROCK = reg("bedrock", new Block(p().mapColor(MapColor.STONE).strength(-1f, 3600000f)), "");
    public static final Block WATER = reg("water", new LiquidBlock(Fluids.WATER, liquid(MapColor.WATER)), "");
    public static final Block LAVA = reg("lava", new LiquidBlock(Fluids.LAVA, liquid(MapColor.FIRE)), "");
    /**
     * Vanilla logs are rotated pillars with an axis property; these plain blocks have no state
     * properties.
     */
    public static final Block OAK_LOG = reg("oak_log", new Block(wood(2f)));
    public static final Block BIRCH_LOG = reg("birch_log", new Block(wood(2f)));
    public static final Block SPRUCE_LOG = reg("spruce_log", new Block(wood(2f)));
    public static final Block OAK_PLANKS = reg("oak_planks", new Block(wood(2f)));
    public static final Block BIRCH_PLANKS = reg("birch_planks", new Block(wood(2f)));
    public static final Block SPRUCE_PLANKS = reg("spruce_planks", new Block(wood(2f)));
    /**
     * Nothing drops here, while vanilla leaves sometimes drop saplings and sticks, and oak leaves
     * also drop apples.
     */
    public static final Block OAK_LEAVES = reg("oak_leaves", new LeavesBlock(leaves()), "");
    public static final Block BIRCH_LEAVES = reg("birch_leaves", new LeavesBlock(leaves()), "");
    public static final Block SPRUCE_LEAVES = reg("spruce_leaves", new LeavesBlock(leaves()), "");
    /**
     * Vanilla saplings carry a stage property; these plain blocks have none.
     */
    public static final Block OAK_SAPLING = reg("oak_sapling", new Block(plant()));
    public static final Block BIRCH_SAPLING = reg("birch_sapling", new Block(plant()));
    public static final Block SPRUCE_SAPLING = reg("spruce_sapling", new Block(plant()));
    public static final Block MANGROVE_ROOTS = reg("mangrove_roots", new Block(wood(0.7f).noOcclusion()));
    public static final Block VINE = reg("vine", new Block(plant().replaceable()), "");
    /**
     * Vanilla short grass and ferns sometimes drop wheat seeds; here they drop nothing.
     */
    public static final Block SHORT_GRASS = reg("short_grass", new Block(plant().replaceable()), "");
    public static final Block FERN = reg("fern", new Block(plant().replaceable()), "");
    public static final Block TALL_GRASS = reg("tall_grass", with(plant().replaceable(), HALF), "");
    public static final Block LARGE_FERN = reg("large_fern", with(plant().replaceable(), HALF), "");
    public static final Block DANDELION = reg("dandelion", new Block(plant()));
    public static final Block POPPY = reg("poppy", new Block(plant()));
    public static final Block WITHER_ROSE = reg("wither_rose", new Block(plant()));
    public static final Block SWEET_BERRY_BUSH = reg("sweet_berry_bush", with(plant(), BlockStateProperties.AGE_3));
    /**
     * Vanilla cactus and sugar cane carry an age property; these have none.
     */
    public static final Block CACTUS = reg("cactus", new Block(p().mapColor(MapColor.PLANT).strength(0.4f).sound(SoundType.WOOL)));
    public static final Block SUGAR_CANE = reg("sugar_cane", new Block(plant()));
    public static final Block MAGMA_BLOCK = reg("magma_block", new Block(stone(0.5f, MapColor.FIRE)));
    public static final Block POWDER_SNOW = reg("powder_snow", new Block(p().mapColor(MapColor.SNOW).strength(0.25f).noCollission().sound(SoundType.SNOW)), "");
    /**
     * One melon slice drops per melon here, while vanilla drops three to seven.
     */
    public static final Block MELON = reg("melon", new Block(p().mapColor(MapColor.COLOR_LIGHT_GREEN).strength(1f).sound(SoundType.WOOD)), "melon_slice");
    public static final Block PUMPKIN = reg("pumpkin", new Block(p().mapColor(MapColor.COLOR_ORANGE).strength(1f).sound(SoundType.WOOD)));
    public static final Block WHEAT = crop("wheat", "wheat");
    public static final Block CARROTS = crop("carrots", "carrot");
    public static final Block MELON_STEM = reg("melon_stem", new StemBlock(plant().sound(SoundType.CROP)));
    public static final Block PUMPKIN_STEM = reg("pumpkin_stem", new StemBlock(plant().sound(SoundType.CROP)));
    public static final Block NETHER_WART = reg("nether_wart", new NetherWartBlock(p().mapColor(MapColor.COLOR_RED).noCollission().instabreak()));
    /**
     * Vanilla ores resist explosions at 3, not the 6 that stone() gives here.
     */
    public static final Block COAL_ORE = reg("coal_ore", new Block(stone(3f, MapColor.STONE)), "coal");
    public static final Block IRON_ORE = reg("iron_ore", new Block(stone(3f, MapColor.STONE)), "raw_iron");
    public static final Block DIAMOND_ORE = reg("diamond_ore", new Block(stone(3f, MapColor.STONE)), "diamond");
    public static final Block COAL_BLOCK = reg("coal_block", new Block(stone(5f, MapColor.COLOR_BLACK)));
    /**
     * Explosion resistance is 6 here; vanilla obsidian resists 1200.
     */
    public static final Block OBSIDIAN = reg("obsidian", new Block(stone(50f, MapColor.COLOR_BLACK)));
    public static final Block GLASS = reg("glass", new Block(p().strength(0.3f).sound(SoundType.GLASS).noOcclusion()), "");
    public static final Block BRICKS = reg("bricks", new Block(stone(2f, MapColor.COLOR_RED)));
    public static final Block STONE_BRICKS = reg("stone_bricks", new Block(stone(1.5f, MapColor.STONE)));
    /**
     * Stairs, slabs, doors, ladders, torches on walls, beds and the like are plain blocks with
     * extra properties here, not vanilla's own classes, so they have none of those classes'
     * behaviour: placing a door or bed does not add its other half.
     */
    public static final Block OAK_STAIRS = reg("oak_stairs", with(wood(2f), FACING, WET));
    public static final Block COBBLESTONE_STAIRS = reg("cobblestone_stairs", with(stone(2f, MapColor.STONE), FACING, WET));
    public static final Block OAK_SLAB = reg("oak_slab", with(wood(2f), BlockStateProperties.SLAB_TYPE, WET));
    public static final Block COBBLESTONE_SLAB = reg("cobblestone_slab", with(stone(2f, MapColor.STONE), BlockStateProperties.SLAB_TYPE, WET));
    public static final Block OAK_DOOR = reg("oak_door", with(wood(3f).noOcclusion(), FACING, HALF));
    public static final Block LADDER = reg("ladder", with(wood(0.4f).noOcclusion(), FACING));
    public static final Block TORCH = reg("torch", new Block(p().noCollission().instabreak().sound(SoundType.WOOD)));
    public static final Block WALL_TORCH = reg("wall_torch", with(p().noCollission().instabreak().sound(SoundType.WOOD), FACING));
    public static final Block CRAFTING_TABLE = reg("crafting_table", new Block(wood(2.5f)));
    public static final Block CARTOGRAPHY_TABLE = reg("cartography_table", new Block(wood(2.5f)));
    /**
     * Vanilla furnaces also have a lit property; this one has only facing.
     */
    public static final Block FURNACE = reg("furnace", with(stone(3.5f, MapColor.STONE), FACING));
    public static final Block CHEST = reg("chest", new ChestBlock(wood(2.5f)));
    public static final Block TRAPPED_CHEST = reg("trapped_chest", new ChestBlock(wood(2.5f)));
    public static final Block BARREL = reg("barrel", new BarrelBlock(wood(2.5f)));
    public static final Block RED_WOOL = reg("red_wool", new Block(p().mapColor(MapColor.COLOR_RED).strength(0.8f).sound(SoundType.WOOL)));
    public static final Block RED_BED = reg("red_bed", with(p().mapColor(MapColor.COLOR_RED).strength(0.2f).sound(SoundType.WOOD).noOcclusion(),
            FACING, BlockStateProperties.BED_PART));
    public static final Block FIRE = reg("fire", new Block(p().mapColor(MapColor.FIRE).noCollission().replaceable().instabreak()), "");
    /**
     * Vanilla rails carry shape and waterlogged properties; this rail has none.
     */
    public static final Block RAIL = reg("rail", new Block(p().noCollission().strength(0.7f).sound(SoundType.METAL)));
    public static final Block REPEATER = reg("repeater", with(p().instabreak().sound(SoundType.STONE), FACING));
    public static final Block STRUCTURE_VOID = reg("structure_void", new Block(p().noCollission().replaceable()), "");
    public static final Block JIGSAW = reg("jigsaw", new Block(p().mapColor(MapColor.COLOR_LIGHT_GRAY).strength(-1f, 3600000f)), "");
    public static final Block STRUCTURE_BLOCK = reg("structure_block", new Block(p().mapColor(MapColor.COLOR_LIGHT_GRAY).strength(-1f, 3600000f)), "");

    static {
        try { // the block items register next, once every block is there
            Class.forName("net.minecraft.world.item.Items", true, Blocks.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Properties p() { return Properties.of(); }
    private static Properties stone(float h, MapColor c) { return p().mapColor(c).strength(h, 6f).requiresCorrectToolForDrops().sound(SoundType.STONE); }
    private static Properties soil(float h, MapColor c) { return p().mapColor(c).strength(h).sound(SoundType.GRAVEL); }
    private static Properties wood(float h) { return p().mapColor(MapColor.WOOD).strength(h, 3f).sound(SoundType.WOOD); }
    private static Properties plant() { return p().mapColor(MapColor.PLANT).noCollission().instabreak().sound(SoundType.GRASS); }
    private static Properties leaves() { return p().mapColor(MapColor.PLANT).strength(0.2f).noOcclusion().sound(SoundType.GRASS); }
    private static Properties liquid(MapColor c) { return p().mapColor(c).noCollission().replaceable().strength(100f); }

    private static Block crop(String id, String produce) {
        CropBlock crop = new CropBlock(plant().sound(SoundType.CROP));
        crop.produce = "minecraft:" + produce;
        return reg(id, crop);
    }

    /** A plain block with these state properties, defaulting to dry, lower half, foot, bottom slab, facing north. */
    private static Block with(Properties p, Property<?>... props) {
        Block.extraProperties = props;
        try {
            Block b = new Block(p);
            BlockState s = b.defaultBlockState();
            if (s.hasProperty(WET)) s = s.setValue(BlockStateProperties.WATERLOGGED, false);
            if (s.hasProperty(HALF)) s = s.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER);
            if (s.hasProperty(BlockStateProperties.BED_PART)) s = s.setValue(BlockStateProperties.BED_PART, BedPart.FOOT);
            if (s.hasProperty(BlockStateProperties.SLAB_TYPE)) s = s.setValue(BlockStateProperties.SLAB_TYPE, SlabType.BOTTOM);
            b.registerDefaultState(s);
            return b;
        } finally {
            Block.extraProperties = null;
        }
    }

    private static Block reg(String id, Block block, String loot) {
        block.loot = loot.isEmpty() ? "" : "minecraft:" + loot;
        return reg(id, block);
    }

    private static Block reg(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }
}
