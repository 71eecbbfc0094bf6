// Stand-in for Minecraft's Items (host not available here): the vanilla items used here, plus one block item per vanilla block; registered as minecraft:<name>.
package net.minecraft.world.item;

import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Registers the named items first, through the static field initializers, then gives each
 * remaining minecraft-namespace block in the registry an item named after its path, skipping
 * water, lava and fire.
 */
public class Items {
    public static final Item AIR = block(Blocks.AIR);
    public static final Item STONE = block(Blocks.STONE);
    public static final Item COBBLESTONE = block(Blocks.COBBLESTONE);
    public static final Item COBBLED_DEEPSLATE = block(Blocks.COBBLED_DEEPSLATE);
    public static final Item GRASS_BLOCK = block(Blocks.GRASS_BLOCK);
    public static final Item DIRT = block(Blocks.DIRT);
    public static final Item FARMLAND = block(Blocks.FARMLAND);
    public static final Item SAND = block(Blocks.SAND);
    public static final Item GRAVEL = block(Blocks.GRAVEL);
    public static final Item OAK_LOG = block(Blocks.OAK_LOG);
    public static final Item OAK_PLANKS = block(Blocks.OAK_PLANKS);
    public static final Item OAK_LEAVES = block(Blocks.OAK_LEAVES);
    public static final Item OAK_SAPLING = block(Blocks.OAK_SAPLING);
    public static final Item OAK_STAIRS = block(Blocks.OAK_STAIRS);
    public static final Item COBBLESTONE_STAIRS = block(Blocks.COBBLESTONE_STAIRS);
    public static final Item GLASS = block(Blocks.GLASS);
    public static final Item BRICKS = block(Blocks.BRICKS);
    public static final Item COAL_BLOCK = block(Blocks.COAL_BLOCK);
    public static final Item TORCH = block(Blocks.TORCH);
    public static final Item CHEST = block(Blocks.CHEST);
    public static final Item CRAFTING_TABLE = block(Blocks.CRAFTING_TABLE);
    public static final Item CARTOGRAPHY_TABLE = block(Blocks.CARTOGRAPHY_TABLE);
    public static final Item FURNACE = block(Blocks.FURNACE);
    public static final Item REPEATER = block(Blocks.REPEATER);
    public static final Item WHEAT_SEEDS = block("wheat_seeds", Blocks.WHEAT);
    public static final Item CARROT = block("carrot", Blocks.CARROTS);
    public static final Item MELON_SEEDS = block("melon_seeds", Blocks.MELON_STEM);
    public static final Item PUMPKIN_SEEDS = block("pumpkin_seeds", Blocks.PUMPKIN_STEM);
    public static final Item SWEET_BERRIES = block("sweet_berries", Blocks.SWEET_BERRY_BUSH);
    public static final Item NETHER_WART = block(Blocks.NETHER_WART);
    public static final Item STICK = item("stick", new Item.Properties());
    public static final Item COAL = item("coal", new Item.Properties());
    public static final Item CHARCOAL = item("charcoal", new Item.Properties());
    public static final Item DIAMOND = item("diamond", new Item.Properties());
    public static final Item RAW_IRON = item("raw_iron", new Item.Properties());
    public static final Item WHEAT = item("wheat", new Item.Properties());
    public static final Item MELON_SLICE = item("melon_slice", new Item.Properties());
    public static final Item PAPER = item("paper", new Item.Properties());
    public static final Item COMPASS = item("compass", new Item.Properties());
    public static final Item CLOCK = item("clock", new Item.Properties());
    /**
     * The bow is a plain Item here, so it cannot be drawn, and its durability only limits the
     * stack to one.
     */
    public static final Item BOW = item("bow", new Item.Properties().durability(384));
    /**
     * Buckets are plain items here, so using one neither places nor picks up fluid.
     */
    public static final Item BUCKET = item("bucket", new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = item("water_bucket", new Item.Properties().craftRemainder(BUCKET).stacksTo(1));
    public static final Item LAVA_BUCKET = item("lava_bucket", new Item.Properties().craftRemainder(BUCKET).stacksTo(1));
    public static final Item SADDLE = item("saddle", new Item.Properties().stacksTo(1));
    public static final Item NETHER_STAR = item("nether_star", new Item.Properties());
    public static final Item ENCHANTED_BOOK = item("enchanted_book", new Item.Properties().stacksTo(1));
    public static final Item WRITABLE_BOOK = item("writable_book", new Item.Properties().stacksTo(1));
    public static final Item PLAYER_HEAD = item("player_head", new Item.Properties());
    public static final Item BARRIER = item("barrier", new Item.Properties());
    public static final Item END_CRYSTAL = item("end_crystal", new EndCrystalItem(new Item.Properties()));
    public static final Item ARMOR_STAND = item("armor_stand", new ArmorStandItem(new Item.Properties().stacksTo(16)));
    public static final Item OAK_BOAT = item("oak_boat", new BoatItem("minecraft:boat", new Item.Properties().stacksTo(1)));
    public static final Item MINECART = item("minecart", new MinecartItem("minecraft:minecart", new Item.Properties().stacksTo(1)));
    public static final Item PAINTING = item("painting", new HangingEntityItem("minecraft:painting", new Item.Properties()));
    public static final Item ITEM_FRAME = item("item_frame", new HangingEntityItem("minecraft:item_frame", new Item.Properties()));
    /**
     * Each tool is correct for every block in its tag regardless of tier, unlike the game, where
     * an iron pickaxe cannot harvest obsidian.
     */
    public static final Item IRON_PICKAXE = tool("iron_pickaxe", 6f, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Item DIAMOND_PICKAXE = tool("diamond_pickaxe", 8f, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Item DIAMOND_AXE = tool("diamond_axe", 8f, BlockTags.MINEABLE_WITH_AXE);
    public static final Item DIAMOND_SHOVEL = tool("diamond_shovel", 8f, BlockTags.MINEABLE_WITH_SHOVEL);
    public static final Item DIAMOND_HOE = tool("diamond_hoe", 8f, BlockTags.MINEABLE_WITH_HOE);
    /**
     * Swords are plain items here, with no faster mining of cobwebs.
     */
    public static final Item DIAMOND_SWORD = item("diamond_sword", new Item.Properties().durability(1561));
    public static final Item NETHERITE_PICKAXE = tool("netherite_pickaxe", 9f, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Item NETHERITE_AXE = tool("netherite_axe", 9f, BlockTags.MINEABLE_WITH_AXE);
    public static final Item NETHERITE_SHOVEL = tool("netherite_shovel", 9f, BlockTags.MINEABLE_WITH_SHOVEL);
    public static final Item NETHERITE_HOE = tool("netherite_hoe", 9f, BlockTags.MINEABLE_WITH_HOE);
    public static final Item NETHERITE_SWORD = item("netherite_sword", new Item.Properties().durability(2031));

    static {
        Item.BY_BLOCK.put(Blocks.WALL_TORCH, TORCH); // the torch item places and is dropped by both torches
        // every other vanilla block gets an item of its own name, as in the game
        Set<Block> itemless = Set.of(Blocks.WATER, Blocks.LAVA, Blocks.FIRE);
        for (Block b : BuiltInRegistries.BLOCK) {
            if (BuiltInRegistries.BLOCK.getKey(b).getNamespace().equals("minecraft") && !Item.BY_BLOCK.containsKey(b)
                    && !itemless.contains(b)) block(b);
        }
    }

    private static Item block(Block block) { return block(BuiltInRegistries.BLOCK.getKey(block).getPath(), block); }
    private static Item block(String id, Block block) { return item(id, new BlockItem(block, new Item.Properties())); }

    private static Item tool(String id, float speed, TagKey<Block> blocks) {
        return item(id, new DiggerItem(speed, blocks, new Item.Properties().durability(1)));
    }

    private static Item item(String id, Item.Properties properties) { return item(id, new Item(properties)); }

    private static Item item(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
    }
}
