package com.prisato.server;

import com.prisato.Config;
import com.prisato.blueprint.Blueprint;
import com.prisato.blueprint.BlueprintLibrary;
import com.prisato.blueprint.DesignWorld;
import com.prisato.network.BlueprintDetailPayload;
import com.prisato.network.BlueprintDetailRequestPayload;
import com.prisato.network.BlueprintEntry;
import com.prisato.network.BlueprintListPayload;
import com.prisato.network.BlueprintListRequestPayload;
import com.prisato.network.BlueprintViewPayload;
import com.prisato.network.BlueprintViewRequestPayload;
import com.prisato.network.DesignActionPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server-side handling for the blueprint library: serving list/view/detail to clients
 *  and performing design actions (enter/leave/clear/delete). */
public final class BlueprintServer {

    /** Target width/height of the detail heightmap preview, in cells. */
    private static final int MAX_PREVIEW = 64;

    private BlueprintServer() {}

    /** May this player edit (save over / delete) the blueprint? Owner or op; built-in
     *  (external) blueprints are never editable in place. */
    private static boolean canEdit(Blueprint bp, ServerPlayer player) {
        if (bp.external) return false;
        return bp.author == null || bp.author.equals(player.getUUID())
                || player.hasPermissions(2);
    }

    /** Per-player rate limit for the blueprint round-trips (tick of last accepted op). */
    private static final Map<ServerPlayer, Long> LAST_REQUEST = new WeakHashMap<>(); // per player entity: a new world starts afresh

    /** True if this player's last accepted request was too recent (drop this one). */
    private static boolean throttled(ServerPlayer player) {
        long now = player.serverLevel().getGameTime();
        Long last = LAST_REQUEST.get(player);
        if (last != null && now - last < 10L) return true;
        LAST_REQUEST.put(player, now);
        return false;
    }

    public static void onListRequest(BlueprintListRequestPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player) || throttled(player)) return;
        sendList(player);
    }

    private static void sendList(ServerPlayer player) {
        List<BlueprintEntry> entries = new ArrayList<>();
        for (Blueprint bp : BlueprintLibrary.list()) {
            entries.add(new BlueprintEntry(bp.id, bp.name, bp.sx, bp.sy, bp.sz,
                    bp.blockCount(), bp.floor, canEdit(bp, player)));
        }
        // The on-disk folder only matters to whoever owns this machine.
        boolean host = player.getServer() != null
                && player.getServer().isSingleplayerOwner(player.getGameProfile());
        String folder = host ? BlueprintLibrary.folder().toString()
                : "prisato/blueprints (on the server)";
        PacketDistributor.sendToPlayer(player, new BlueprintListPayload(folder, entries));
    }

    public static void onViewRequest(BlueprintViewRequestPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player) || throttled(player)) return;
        Blueprint bp = BlueprintLibrary.get(payload.id());
        if (bp == null) return;
        long cells = (long) bp.sx * bp.sy * bp.sz;
        // Palette + run-length encoded index grid, only built for blueprints up to a fixed cell count.
        List<Integer> palette = new ArrayList<>();
        int[] runs = new int[0];
        if (cells <= 300000L) {
            int[] grid = new int[(int) cells];
            Map<net.minecraft.world.level.block.state.BlockState, Integer> index = new HashMap<>();
            for (Map.Entry<BlockPos, net.minecraft.world.level.block.state.BlockState> e : bp.blocks.entrySet()) {
                net.minecraft.world.level.block.state.BlockState state = e.getValue();
                BlockPos at = e.getKey();
                if (state.isAir() || at.getX() < 0 || at.getY() < 0 || at.getZ() < 0
                        || at.getX() >= bp.sx || at.getY() >= bp.sy || at.getZ() >= bp.sz) {
                    continue;   // air stays 0; cells outside the bounds are skipped
                }
                Integer slot = index.get(state);
                if (slot == null) {
                    palette.add(net.minecraft.world.level.block.Block.getId(state));
                    slot = palette.size();          // 1-based (0 = air)
                    index.put(state, slot);
                }
                grid[(at.getY() * bp.sz + at.getZ()) * bp.sx + at.getX()] = slot;
            }
            // Run-length encode the grid as (slot, run) pairs, x fastest, then z, then y.
            java.util.List<Integer> pairs = new ArrayList<>();
            int run = 1;
            for (int i = 1; i <= grid.length; i++) {
                if (i < grid.length && grid[i] == grid[i - 1]) {
                    run++;
                } else {
                    pairs.add(grid[i - 1]);
                    pairs.add(run);
                    run = 1;
                }
            }
            // Too many runs or palette entries: send no runs at all.
            if (pairs.size() <= 150000 && palette.size() <= 4000) {
                runs = pairs.stream().mapToInt(Integer::intValue).toArray();
            }
        }
        PacketDistributor.sendToPlayer(player, new BlueprintViewPayload(bp.id, bp.name,
                bp.sx, bp.sy, bp.sz,
                palette.stream().mapToInt(Integer::intValue).toArray(),
                runs));
    }

    public static void onDetailRequest(BlueprintDetailRequestPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player) || throttled(player)) return;
        Blueprint bp = BlueprintLibrary.get(payload.id());
        if (bp == null) return;
        // Top-down heightmap at ~64 cells: the inspector's preview. Colour per column is the
        // top block's map colour, shaded by its height.
        int step = Math.max(1, (int) Math.ceil(Math.max(bp.sx, bp.sz) / (double) MAX_PREVIEW));
        int w = (bp.sx + step - 1) / step;
        int h = (bp.sz + step - 1) / step;
        int[] topY = new int[w * h];
        int[] colors = new int[w * h];
        java.util.Arrays.fill(topY, -1);
        int carve = 0;
        for (Map.Entry<BlockPos, net.minecraft.world.level.block.state.BlockState> e : bp.blocks.entrySet()) {
            net.minecraft.world.level.block.state.BlockState s = e.getValue();
            if (s.isAir()) { carve++; continue; }
            BlockPos p = e.getKey();
            int i = (p.getZ() / step) * w + (p.getX() / step);
            if (i < 0 || i >= topY.length) continue;    // positions outside the preview grid
            if (p.getY() > topY[i]) {
                topY[i] = p.getY();
                net.minecraft.world.level.material.MapColor mc =
                        s.getBlock().defaultMapColor();
                int rgb = mc.col == 0 ? 0x808080 : mc.col;
                // Shade by height so the heightmap reads as relief.
                double shade = 0.6 + 0.4 * (p.getY() + 1) / Math.max(1, bp.sy);
                int r = (int) Math.min(255, ((rgb >> 16) & 0xFF) * shade);
                int g = (int) Math.min(255, ((rgb >> 8) & 0xFF) * shade);
                int b = (int) Math.min(255, (rgb & 0xFF) * shade);
                colors[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        Map<net.minecraft.world.item.Item, Integer> cost = bp.cost();
        PacketDistributor.sendToPlayer(player, new BlueprintDetailPayload(bp.id, w, h,
                colors, cost, carve));
    }

    public static void onDesignAction(DesignActionPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        switch (payload.action()) {
            case 0 -> {
                String name = payload.name() == null ? "" : payload.name().trim();
                if (name.length() > 32) name = name.substring(0, 32);
                if (name.isEmpty() || !allowedToDesign(player)) return;
                DesignWorld.enter(player, name, null);
            }
            case 1 -> {
                Blueprint bp = BlueprintLibrary.get(payload.id());
                if (bp == null || !allowedToDesign(player)) return;
                if (!canEdit(bp, player)) {
                    player.displayClientMessage(Component.translatable("message.prisato.not_your_blueprint"), true);
                    return;
                }
                DesignWorld.enter(player, bp.name, bp);
            }
            case 2 -> DesignWorld.leave(player, true);
            case 3 -> DesignWorld.leave(player, false);
            case 4 -> DesignWorld.clearPlot(player);
            case 5 -> {
                Blueprint bp = BlueprintLibrary.get(payload.id());
                if (bp != null && RtsServer.hasSession(player) && canEdit(bp, player)) {
                    BlueprintLibrary.delete(bp.id);
                    sendList(player);
                }
            }
            default -> { }
        }
    }

    /** Design mode needs the config switch on, an open command-table session, and no
     *  design session already running for this player. */
    private static boolean allowedToDesign(ServerPlayer player) {
        if (!Config.ALLOW_BLUEPRINT_DESIGN.get()) {
            player.displayClientMessage(Component.translatable("message.prisato.design_disabled"), true);
            return false;
        }
        return RtsServer.hasSession(player) && !DesignWorld.inSession(player);
    }
}
