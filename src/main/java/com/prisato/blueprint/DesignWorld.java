package com.prisato.blueprint;

import com.prisato.Config;
import com.prisato.network.DesignStatePayload;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Entering the designer teleports the player to their own plot in the design
 * dimension, in creative mode with an empty inventory. On leaving with a save,
 * the plot is copied into a {@link Blueprint} and the player is returned to
 * where they stood.
 *
 * Each designer owns a 32x32 plot at a UUID-derived position.
 *
 * All per-session state lives on the player's persistent data — including the
 * inventory they carried in, which is stashed and restored on leaving.
 */
@EventBusSubscriber(modid = "prisato")
public final class DesignWorld {

    /** The dimension that hosts the design plots. */
    public static final ResourceKey<Level> DIM =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("prisato", "blueprint"));

    private static final String KEY = "prisato_design";

    /** Plot footprint. */
    public static final int AREA = 32;
    /** Distance between neighbouring plot corners. */
    private static final int PITCH = 44;
    /** Y the player stands on; the grass surface is the layer below. */
    private static final int FLOOR_Y = 16;
    /** Vertical range of the plot that is wiped, pasted and scanned. */
    private static final int MIN_Y = 8;
    private static final int MAX_Y = 96;

    /** setBlock flags: update clients, known shape, no drops. */
    private static final int SET = 50;

    private DesignWorld() {}

    /** Stable plot corner for a designer. */
    private static BlockPos plotStart(UUID id) {
        long gx = Math.floorMod(id.getMostSignificantBits(), 100000L);
        long gz = Math.floorMod(id.getLeastSignificantBits(), 100000L);
        return new BlockPos((int) gx * PITCH + 6, 0, (int) gz * PITCH + 6);
    }

    /** Baseline state of a plot cell: the flat world's generator floor. */
    private static BlockState naturalState(int y) {
        if (y == 0) return Blocks.BEDROCK.defaultBlockState();
        if (y < 15) return Blocks.DIRT.defaultBlockState();
        if (y == 15) return Blocks.GRASS_BLOCK.defaultBlockState();
        return Blocks.AIR.defaultBlockState();
    }

    /** Load every chunk under the plot and its border before writing to it. */
    private static void loadPlotChunks(ServerLevel level, BlockPos start) {
        for (int x = start.getX() - 1; x <= start.getX() + AREA; x += 16) {
            for (int z = start.getZ() - 1; z <= start.getZ() + AREA; z += 16) {
                level.getChunkAt(new BlockPos(x, 0, z));
            }
        }
        level.getChunkAt(new BlockPos(start.getX() + AREA, 0, start.getZ() + AREA));
    }

    /**
     * Reset the plot between {@link #MIN_Y} and {@link #MAX_Y} to the flat-world
     * baseline and frame it with a red wool border one block outside the plot,
     * on the grass layer. Cells are compared first so only real changes are set.
     *
     * The border lies outside the scanned area, so it never lands in a design.
     */
    private static void resetPlot(ServerLevel level, BlockPos start) {
        loadPlotChunks(level, start);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = MIN_Y; y <= MAX_Y; y++) {
            BlockState natural = naturalState(y);
            for (int x = 0; x < AREA; x++) {
                for (int z = 0; z < AREA; z++) {
                    p.set(start.getX() + x, y, start.getZ() + z);
                    if (level.getBlockState(p) != natural) {
                        level.setBlock(p, natural, SET);
                    }
                }
            }
        }
        for (int i = -1; i <= AREA; i++) {
            level.setBlock(new BlockPos(start.getX() + i, FLOOR_Y - 1, start.getZ() - 1), Blocks.RED_WOOL.defaultBlockState(), SET);
            level.setBlock(new BlockPos(start.getX() + i, FLOOR_Y - 1, start.getZ() + AREA), Blocks.RED_WOOL.defaultBlockState(), SET);
            level.setBlock(new BlockPos(start.getX() - 1, FLOOR_Y - 1, start.getZ() + i), Blocks.RED_WOOL.defaultBlockState(), SET);
            level.setBlock(new BlockPos(start.getX() + AREA, FLOOR_Y - 1, start.getZ() + i), Blocks.RED_WOOL.defaultBlockState(), SET);
        }
    }

    /** Re-open the designer screen for a player still on their plot. */
    public static boolean reopenMenu(ServerPlayer player) {
        if (!inSession(player) || !inDesignWorld(player)) return false;
        PacketDistributor.sendToPlayer(player, new DesignStatePayload(true, player.getPersistentData().getCompound(KEY).getString("name")));
        return true;
    }

    /** Whether the player is mid-design. */
    public static boolean inSession(ServerPlayer player) {
        return player.getPersistentData().contains(KEY, Tag.TAG_COMPOUND);
    }

    /** Whether the player is currently in the design dimension. */
    public static boolean inDesignWorld(ServerPlayer player) {
        return player.level().dimension().equals(DIM);
    }

    /**
     * Enter the design world: the plot is wiped first, then {@code existing} is
     * pasted onto it for an edit, or the plot stays blank when it is null.
     */
    public static void enter(ServerPlayer player, String name, Blueprint existing) {
        MinecraftServer server = player.getServer();
        if (server == null || inSession(player)) return;
        ServerLevel level = server.getLevel(DIM);
        if (level == null) {
            player.displayClientMessage(Component.translatable("message.prisato.no_design_world"), false);
            return;
        }
        BlockPos start = plotStart(player.getUUID());
        resetPlot(level, start);

        if (existing != null) {
            // Paste centred on the plot, with the blueprint's floor at FLOOR_Y.
            int offX = (AREA - existing.sx) / 2;
            int offZ = (AREA - existing.sz) / 2;
            for (Map.Entry<BlockPos, BlockState> e : existing.blocks.entrySet()) {
                BlockPos rel = e.getKey();
                BlockPos at = new BlockPos(
                        start.getX() + Math.max(0, offX) + rel.getX(),
                        FLOOR_Y - existing.floor + rel.getY(),
                        start.getZ() + Math.max(0, offZ) + rel.getZ());
                if (at.getY() >= MIN_Y && at.getY() <= MAX_Y && inPlot(start, at)) {
                    level.setBlock(at, e.getValue(), SET);
                }
            }
        }

        CompoundTag session = new CompoundTag();
        session.putString("name", name);
        session.putString("id", existing != null ? existing.id : BlueprintLibrary.idFor(name));
        session.putString("dim", player.level().dimension().location().toString());
        session.putDouble("x", player.getX());
        session.putDouble("y", player.getY());
        session.putDouble("z", player.getZ());
        session.putFloat("yaw", player.getYRot());
        session.putFloat("pitch", player.getXRot());
        session.putInt("mode", player.gameMode.getGameModeForPlayer().getId());
        ListTag stash = new ListTag();
        player.getInventory().save(stash);
        session.put("stash", stash);
        player.getPersistentData().put(KEY, session);

        player.getInventory().clearContent();
        player.setGameMode(GameType.CREATIVE);
        player.teleportTo(level, start.getX() + AREA / 2.0, FLOOR_Y, start.getZ() + AREA / 2.0, Set.of(), player.getYRot(), 20f);

        PacketDistributor.sendToPlayer(player, new DesignStatePayload(true, name));
        player.displayClientMessage(Component.translatable("message.prisato.design_started", name), false);
    }

    private static boolean inPlot(BlockPos start, BlockPos p) {
        return p.getX() >= start.getX() && p.getX() < start.getX() + AREA
                && p.getZ() >= start.getZ() && p.getZ() < start.getZ() + AREA;
    }

    /**
     * Leave the design world and return to the saved state. {@code save} decides
     * whether the plot is recorded into a blueprint first.
     *
     * @return true if safe to close the designer; false when a save was requested
     *     but the plot could not be written (the player stays in the design world).
     */
    public static boolean leave(ServerPlayer player, boolean save) {
        if (!inSession(player)) return true;
        CompoundTag session = player.getPersistentData().getCompound(KEY);

        // Record while still on the plot, then restore.
        if (save && inDesignWorld(player)) {
            String name = session.getString("name");
            if (!saveFromPlot(player, name, session.getString("id"))) return false;
        }
        restore(player, session);
        return true;
    }

    /** Pull the player back out of the design world and rebuild their real state. */
    private static void restore(ServerPlayer player, CompoundTag session) {
        MinecraftServer server = player.getServer();
        player.getPersistentData().remove(KEY);
        player.getInventory().clearContent();
        player.getInventory().load(session.getList("stash", Tag.TAG_COMPOUND));
        player.setGameMode(GameType.byId(session.getInt("mode")));

        ServerLevel target = null;
        if (server != null) {
            ResourceLocation dim = ResourceLocation.tryParse(session.getString("dim"));
            if (dim != null) target = server.getLevel(ResourceKey.create(Registries.DIMENSION, dim));
            if (target == null) target = server.overworld();
        }
        if (target != null && player.level() != target) {
            player.teleportTo(target, session.getDouble("x"), session.getDouble("y"), session.getDouble("z"), Set.of(), session.getFloat("yaw"), session.getFloat("pitch"));
        }

        PacketDistributor.sendToPlayer(player, new DesignStatePayload(false, ""));
        player.inventoryMenu.broadcastFullState();
    }

    /** Wipe the player's plot back to the baseline while they are on it. */
    public static void clearPlot(ServerPlayer player) {
        if (inSession(player) && inDesignWorld(player) && player.level() instanceof ServerLevel level) {
            resetPlot(level, plotStart(player.getUUID()));
        }
    }

    /**
     * Copy the player's plot into a saved Blueprint. Everything above the grass
     * layer that is not air is recorded; below it, every cell that differs from
     * the natural ground and is not dirt or grass is recorded, including dug-out
     * air. The floor is {@code FLOOR_Y - minY}.
     *
     * @return true if a file was written.
     */
    private static boolean saveFromPlot(ServerPlayer player, String name, String savedId) {
        if (!(player.level() instanceof ServerLevel level)) return false;
        BlockPos start = plotStart(player.getUUID());
        Map<BlockPos, BlockState> found = new LinkedHashMap<>();
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;

        int limit = Config.MAX_BLUEPRINT_BLOCKS.get();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = MIN_Y; y <= MAX_Y; y++) {
            BlockState natural = naturalState(y);
            for (int x = 0; x < AREA; x++) {
                for (int z = 0; z < AREA; z++) {
                    p.set(start.getX() + x, y, start.getZ() + z);
                    BlockState s = level.getBlockState(p);
                    // Fluids are never saved.
                    if (s.getBlock() instanceof LiquidBlock) continue;
                    boolean include;
                    if (y >= FLOOR_Y) {
                        include = !s.isAir();
                    } else {
                        // Below the floor, keep anything that is not plain ground,
                        // and air where ground was removed.
                        include = (!s.is(Blocks.DIRT) && !s.is(Blocks.GRASS_BLOCK)) || s.isAir();
                        // An untouched cell is never recorded.
                        if (s == natural) include = false;
                    }
                    if (include) {
                        found.put(new BlockPos(x, y, z), s);
                        minX = Math.min(minX, x); minY = Math.min(minY, y); minZ = Math.min(minZ, z);
                        maxX = Math.max(maxX, x); maxY = Math.max(maxY, y); maxZ = Math.max(maxZ, z);
                        if (found.size() > limit) {
                            // Abort rather than save a truncated blueprint.
                            player.displayClientMessage(Component.translatable("message.prisato.blueprint_too_big", limit), false);
                            return false;
                        }
                    }
                }
            }
        }

        boolean anyBlock = false;
        for (BlockState s : found.values()) if (!s.isAir()) { anyBlock = true; break; }
        if (!anyBlock) {
            player.displayClientMessage(Component.translatable("message.prisato.blueprint_empty"), false);
            return false;
        }

        Map<BlockPos, BlockState> rel = new LinkedHashMap<>();
        for (Map.Entry<BlockPos, BlockState> e : found.entrySet()) {
            BlockPos q = e.getKey();
            rel.put(new BlockPos(q.getX() - minX, q.getY() - minY, q.getZ() - minZ), e.getValue());
        }
        // Reuse the session's id so an edit replaces the blueprint in place;
        // otherwise derive one from the name.
        String id = (savedId != null && !savedId.isEmpty()) ? savedId : BlueprintLibrary.idFor(name);
        Blueprint bp = new Blueprint(id, name,
                maxX - minX + 1, maxY - minY + 1, maxZ - minZ + 1,
                FLOOR_Y - minY, player.getUUID(), rel);
        try {
            BlueprintLibrary.save(bp);
        } catch (IOException e) {
            player.displayClientMessage(Component.translatable("message.prisato.blueprint_save_failed"), false);
            return false;
        }
        player.displayClientMessage(Component.translatable("message.prisato.blueprint_saved", name, bp.blockCount()), false);
        return true;
    }

    /** Reconcile sessions on login. A player who logs in inside the design
     *  world gets the designer screen re-synced; anyone else in a session is
     *  restored. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !inSession(player)) return;
        if (inDesignWorld(player)) {
            CompoundTag session = player.getPersistentData().getCompound(KEY);
            PacketDistributor.sendToPlayer(player, new DesignStatePayload(true, session.getString("name")));
        } else {
            restore(player, player.getPersistentData().getCompound(KEY));
        }
    }

    /** Carry an in-progress session over to the cloned player entity. */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        CompoundTag old = event.getOriginal().getPersistentData();
        if (old.contains(KEY, Tag.TAG_COMPOUND)) {
            event.getEntity().getPersistentData().put(KEY, old.getCompound(KEY).copy());
        }
    }

    /** If a session survived death, restore now so the player does not respawn
     *  in the design state. */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !inSession(player)) return;
        restore(player, player.getPersistentData().getCompound(KEY));
    }
}
