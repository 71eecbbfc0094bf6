// Stand-in for Minecraft's integrated MinecraftServer (host not available here): a flat overworld plus the flat datapack dimensions, players, and the tick loop.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.StandInJson;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private static MinecraftServer current;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final RecipeManager recipeManager = new RecipeManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;
    private GameProfile singleplayerProfile;

    /** Builds the flat overworld and one level per flat {@code data/<ns>/dimension/<name>.json} on the classpath. */
    public MinecraftServer() {
        current = this;
        List<BlockState> overworld = new ArrayList<>();
        overworld.add(Blocks.BEDROCK.defaultBlockState());
        // The overworld here is a fixed flat column: bedrock at y -64, stone to 59, dirt to 62 and
        // grass at 63, with no generated terrain.
        for (int y = -63; y <= 59; y++) overworld.add(Blocks.STONE.defaultBlockState());
        for (int y = 60; y <= 62; y++) overworld.add(Blocks.DIRT.defaultBlockState());
        overworld.add(Blocks.GRASS_BLOCK.defaultBlockState());
        addLevel(Level.OVERWORLD, new DimensionType(-64, 384, false), overworld);
        loadDatapackDimensions();
    }

    /** Stand-in: the server made last (the game reaches it through ServerLifecycleHooks). */
    public static MinecraftServer current() { return current; }

    private void addLevel(ResourceKey<Level> key, DimensionType type, List<BlockState> layers) {
        levels.put(key, new ServerLevel(this, key, type, layers.toArray(new BlockState[0])));
    }

    private void loadDatapackDimensions() {
        Map<ResourceLocation, DimensionType> types = new HashMap<>(Map.of(
                ResourceLocation.withDefaultNamespace("overworld"), new DimensionType(-64, 384, false),
                ResourceLocation.withDefaultNamespace("the_nether"), new DimensionType(0, 256, true),
                ResourceLocation.withDefaultNamespace("the_end"), new DimensionType(0, 256, false)));
        // Only files directly under dimension_type and dimension are read; the game also loads
        // them from nested folders.
        for (StandInJson.Resource r : StandInJson.find("data", "[^/]+/dimension_type/[^/]+\\.json")) {
            JsonObject json = r.json().getAsJsonObject();
            types.put(id(r.path(), "dimension_type"), new DimensionType(json.get("min_y").getAsInt(),
                    json.get("height").getAsInt(), json.has("ultrawarm") && json.get("ultrawarm").getAsBoolean()));
        }
        for (StandInJson.Resource r : StandInJson.find("data", "[^/]+/dimension/[^/]+\\.json")) {
            JsonObject json = r.json().getAsJsonObject();
            JsonObject generator = json.getAsJsonObject("generator");
            DimensionType type = json.has("type") ? types.get(ResourceLocation.parse(json.get("type").getAsString())) : null;
            // Dimensions with any generator other than flat, or with an unknown type, are skipped
            // here instead of loaded.
            if (generator == null || !"minecraft:flat".equals(ResourceLocation.parse(generator.get("type").getAsString()).toString())
                    || type == null) {
                System.err.println("[server] skipping dimension " + r.path() + ": only flat generators with a known type are stood in for");
                continue;
            }
            List<BlockState> layers = new ArrayList<>();
            for (JsonElement o : generator.getAsJsonObject("settings").getAsJsonArray("layers")) {
                JsonObject layer = o.getAsJsonObject();
                Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(layer.get("block").getAsString()));
                for (int i = 0; i < layer.get("height").getAsInt(); i++) layers.add(block.defaultBlockState());
            }
            addLevel(ResourceKey.create(Registries.DIMENSION, id(r.path(), "dimension")), type, layers);
        }
    }

    /** "ns/folder/a/b.json" to ns:a/b. */
    private static ResourceLocation id(String path, String folder) {
        String ns = path.substring(0, path.indexOf('/'));
        String rest = path.substring(ns.length() + folder.length() + 2, path.length() - ".json".length());
        return ResourceLocation.fromNamespaceAndPath(ns, rest);
    }

    // ---- players ----

    /** Stand-in login: makes the player (survival) at the overworld spawn and posts PlayerLoggedInEvent; the first is the host (op level 4), later ones LAN guests. */
    public ServerPlayer login(String name) {
        GameProfile profile = new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        if (singleplayerProfile == null) {
            singleplayerProfile = profile;
            playerList.op(profile);
        }
        ServerPlayer player = new ServerPlayer(this, overworld(), profile);
        playerList.placeNewPlayer(player);
        return player;
    }

    public PlayerList getPlayerList() { return playerList; }

    public boolean isSingleplayerOwner(GameProfile profile) { return profile.equals(singleplayerProfile); }

    /**
     * Every op gets level 4 here and everyone else 0; the game uses each op's stored level and its
     * own rules for the singleplayer owner.
     */
    public int getProfilePermissions(GameProfile profile) { return playerList.isOp(profile) ? 4 : 0; }

    // ---- levels and data ----

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public RecipeManager getRecipeManager() { return recipeManager; }

    /**
     * No registries here; the game returns the server's full registry access.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }

    public int getTickCount() { return tickCount; }

    // ---- the tick loop ----

    /** Queues work for the server thread; it runs at the start of the next tick (packet handlers land here). */
    public void execute(Runnable task) { tasks.add(task); }

    /** One server tick: queued tasks, ServerTickEvent.Pre, every level, ServerTickEvent.Post. */
    public void tickServer() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        tickCount++;
        // haveTime always answers true here; the game's supplier tells whether the tick still has
        // time left.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(() -> true, this));
        for (ServerLevel level : List.copyOf(levels.values())) level.tick(() -> true);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(() -> true, this));
    }
}
