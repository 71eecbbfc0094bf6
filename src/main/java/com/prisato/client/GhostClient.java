package com.prisato.client;

import com.prisato.blueprint.Blueprint;
import com.prisato.network.BlueprintEntry;
import com.prisato.network.BlueprintViewPayload;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Client-side preview of a blueprint being placed. The blocks are requested
 * once for the chosen entry and the visible ones are cached per rotation.
 */
public final class GhostClient {
    private GhostClient() {}

    private static String pendingId;
    private static Blueprint source;
    private static int builtRotation = -1;
    private static List<Ghost> blocks = List.of();

    /** A preview block and where it sits in the blueprint. */
    public record Ghost(BlockPos pos, BlockState state) {}

    /** Drops the current preview and asks for the blocks of the chosen entry. */
    public static void request(BlueprintEntry entry) {
        clear();
        pendingId = entry.id();
        BlueprintClient.requestView(entry.id());
    }

    public static void clear() {
        pendingId = null;
        source = null;
        builtRotation = -1;
        blocks = List.of();
    }

    /** Accepts only the answer to the last request, and only while still placing. */
    public static boolean accept(BlueprintViewPayload payload) {
        BlueprintEntry entry = RtsClient.placeEntry();
        if (pendingId == null || !pendingId.equals(payload.id()) || entry == null
                || RtsClient.mode() != RtsClient.Mode.PLACE) {
            return false;
        }
        // Clearing the pending id makes a repeated answer to the same request return false.
        pendingId = null;
        source = null;
        builtRotation = -1;
        blocks = List.of();
        // The source stays null here, so blocks() returns an empty list.
        if (payload.runs().length == 0) {
            return true; // nothing to show
        }
        BlockState[] palette = new BlockState[payload.palette().length];
        for (int i = 0; i < palette.length; i++) {
            palette[i] = Block.stateById(payload.palette()[i]);
        }
        // Runs are (palette index + 1, count) pairs over x, then z, then y; 0 means empty.
        Map<BlockPos, BlockState> map = new LinkedHashMap<>();
        int at = 0;
        // Stepping by two means an odd trailing value without a count is ignored.
        for (int i = 0; i + 1 < payload.runs().length; i += 2) {
            int id = payload.runs()[i];
            int count = payload.runs()[i + 1];
            // Zero marks empty cells, and any id beyond the palette is skipped the same way.
            if (id > 0 && id <= palette.length) {
                for (int k = 0; k < count; k++) {
                    int index = at + k;
                    // With sx 4 and sz 3, index 17 gives x 1, z (17 / 4) % 3 = 1, and y 17 / 12 =
                    // 1.
                    int x = index % payload.sx();
                    int z = (index / payload.sx()) % payload.sz();
                    int y = index / (payload.sx() * payload.sz());
                    map.put(new BlockPos(x, y, z), palette[id - 1]);
                }
            }
            // The position advances even for skipped or empty runs, so later runs stay aligned to
            // their cells.
            at += count;
        }
        source = new Blueprint(payload.id(), payload.name(), payload.sx(), payload.sy(), payload.sz(),
                entry.floor(), null, map);
        return true;
    }

    /**
     * The preview blocks to draw, relative to the place, in its rotation. The
     * list is cached and rebuilt only when the rotation changes.
     */
    public static List<Ghost> blocks(int rotation) {
        if (source == null) {
            return List.of();
        }
        // Since builtRotation starts at -1 after clear or accept, the first call always rebuilds.
        if (rotation != builtRotation) {
            builtRotation = rotation;
            Blueprint turned = source.rotated(rotation);
            // Only blocks that show; fully enclosed ones are skipped (air encloses nothing).
            Set<BlockPos> all = new HashSet<>();
            // The full set is built first so neighbour checks see the whole turned blueprint.
            turned.blocks.forEach((pos, state) -> { if (!state.isAir()) all.add(pos); });
            List<Ghost> visible = new ArrayList<>();
            for (var e : turned.blocks.entrySet()) {
                if (!e.getValue().isAir() && exposed(all, e.getKey())) {
                    visible.add(new Ghost(e.getKey(), e.getValue()));
                }
            }
            blocks = visible;
        }
        return blocks;
    }

    /** True if at least one neighbour is not part of the blueprint. */
    private static boolean exposed(Set<BlockPos> all, BlockPos pos) {
        // Blocks on the outer edge are always exposed, since their outer neighbours are outside
        // the blueprint.
        return !all.contains(pos.above()) || !all.contains(pos.below())
                || !all.contains(pos.north()) || !all.contains(pos.south())
                || !all.contains(pos.east()) || !all.contains(pos.west());
    }
}
