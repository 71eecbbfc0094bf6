/*
 * Runs the server side of the RTS command table: each network handler resolves the sending
 * ServerPlayer, finds that player's session table through activeTableEntity, checks range, loaded
 * chunks, config limits and stock, then gives orders to workers, registers area tasks or zones,
 * crafts from table storage, or changes table settings. A session starts only in onEnter, which
 * records the table position in SESSIONS keyed by player UUID. Exit, logout, dimension change,
 * respawn and any failed table lookup clear that entry along with the per-player sync state.
 * Handlers that change the colony call syncNow to push a ColonySyncPayload at once. A server tick
 * every 10 ticks sends the same payload only when its hash has changed or the last send is 100
 * ticks old.
 */
package com.prisato.server;

import com.prisato.Config;
import com.prisato.block.CommandTableBlockEntity;
import com.prisato.blueprint.Blueprint;
import com.prisato.blueprint.BlueprintLibrary;
import com.prisato.craft.AutoCraft;
import com.prisato.craft.CraftingHelper;
import com.prisato.craft.PlaceableItems;
import com.prisato.entity.WorkerCommands;
import com.prisato.entity.WorkerEntity;
import com.prisato.entity.order.AttackOrder;
import com.prisato.entity.order.MountOrder;
import com.prisato.menu.CommandTableMenu;
import com.prisato.network.AreaTaskPayload;
import com.prisato.network.AttackGroundPayload;
import com.prisato.network.AttackOrderPayload;
import com.prisato.network.AutoZonePayload;
import com.prisato.network.BlueprintPlacePayload;
import com.prisato.network.CancelTaskPayload;
import com.prisato.network.ColonySyncPayload;
import com.prisato.network.CraftPayload;
import com.prisato.network.DismissWorkersPayload;
import com.prisato.network.DismountPayload;
import com.prisato.network.EnterRtsPayload;
import com.prisato.network.ExitRtsPayload;
import com.prisato.network.MaterialsPayload;
import com.prisato.network.MaterialsRequestPayload;
import com.prisato.network.MountOrderPayload;
import com.prisato.network.MoveOrderPayload;
import com.prisato.network.OpenInventoryPayload;
import com.prisato.network.RtsEndedPayload;
import com.prisato.network.StopOrderPayload;
import com.prisato.network.TableButtonPayload;
import com.prisato.network.TaskInfo;
import com.prisato.network.TreeCutPayload;
import com.prisato.network.ZoneInfo;
import com.prisato.task.AreaTask;
import com.prisato.task.AutoZone;
import com.prisato.task.TreeScanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Authoritative side of the RTS interface. Validates session, ownership, range,
 * limits, chunk-loaded state, and reach before acting on a request.
 */
@EventBusSubscriber(modid = "prisato")
public final class RtsServer {

    /**
     * Both limits are compared with distanceToSqr from the table's block centre, so these are
     * squared distances: 7.5 blocks to open a session, and 24 blocks before activeTableEntity ends
     * one.
     */
    private static final double ENTER_RANGE_SQ = 7.5 * 7.5;
    private static final double SESSION_RANGE_SQ = 24.0 * 24.0;
    /**
     * resolve stops after this many matching workers, so any further ids in one order are ignored.
     */
    private static final int MAX_WORKERS_PER_ORDER = 256;
    /** player -> active command table */
    private static final Map<UUID, BlockPos> SESSIONS = new HashMap<>();

    /**
     * Only static members, so no instance is ever needed.
     */
    private RtsServer() {}

    // ---- session ----

    public static void onEnter(EnterRtsPayload payload, IPayloadContext ctx) {
        // Any context whose player is not a ServerPlayer is dropped without a reply.
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        BlockPos pos = payload.table();
        ServerLevel level = player.serverLevel();
        // All four checks must pass: within 7.5 blocks, chunk loaded, a command table block entity
        // at the spot, and permission to configure it. Otherwise the client is told the session
        // ended.
        if (player.distanceToSqr(pos.getCenter()) > ENTER_RANGE_SQ
                || !level.hasChunkAt(pos)
                || !(level.getBlockEntity(pos) instanceof CommandTableBlockEntity table)
                || !table.canConfigure(player)) {
            PacketDistributor.sendToPlayer(player, new RtsEndedPayload());
            return;
        }
        // Overwrites any earlier session, so a player is bound to at most one table at a time.
        SESSIONS.put(player.getUUID(), pos.immutable());
        LAST_SYNC_HASH.remove(player.getUUID()); // force a fresh stock sync
        syncNow(player, table);
    }

    /**
     * Clears session and sync state but keeps MATERIALS_LAST, which only logout removes. No
     * RtsEndedPayload is sent here.
     */
    public static void onExit(ExitRtsPayload payload, IPayloadContext ctx) {
        if (ctx.player() instanceof ServerPlayer player) {
            SESSIONS.remove(player.getUUID());
            LAST_SYNC_HASH.remove(player.getUUID());
            LAST_SYNC_TIME.remove(player.getUUID());
        }
    }

    // ---- commands ----

    public static void onMove(MoveOrderPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        BlockPos tablePos = activeTable(player);
        if (tablePos == null) return;
        BlockPos target = payload.target();
        ServerLevel level = player.serverLevel();
        // inRange compares only X and Z with the table, so a target's height is never limited. The
        // target chunk must also be loaded.
        if (!inRange(player, tablePos, target) || !level.hasChunkAt(target)) return;
        // Only living workers bound to this table, taken from the ids in the order given, receive
        // the move.
        WorkerCommands.move(level, resolve(level, tablePos, payload.workers()), target, payload.queue());
    }

    public static void onStop(StopOrderPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        BlockPos tablePos = activeTable(player);
        if (tablePos == null) return;
        // A stop has no target, so a valid session is the only check.
        WorkerCommands.stop(resolve(player.serverLevel(), tablePos, payload.workers()));
    }

    public static void onAttack(AttackOrderPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        BlockPos tablePos = activeTable(player);
        if (tablePos == null) return;
        ServerLevel level = player.serverLevel();
        // A missing, non-living or dead entity ends the order silently.
        Entity entity = level.getEntity(payload.target());
        if (!(entity instanceof LivingEntity target) || !target.isAlive()) return;
        if (target instanceof WorkerEntity) return; // workers don't raid workers
        if (target instanceof Player && !Config.WORKERS_ATTACK_PLAYERS.get()) return;
        // The target must be in range of the table.
        if (!inRange(player, tablePos, target.blockPosition())) return;
        // Style 2 (crystals) falls back to 0 when the server disallows it.
        int style = Mth.clamp(payload.style(), AttackOrder.SWORD, AttackOrder.CRYSTAL);
        // After clamping, a crystal style is turned into a sword attack when the config forbids
        // crystals, so the order still goes out.
        if (style == AttackOrder.CRYSTAL && !Config.ALLOW_CRYSTAL_ATTACK.get()) {
            style = AttackOrder.SWORD;
        }
        for (WorkerEntity worker : resolve(level, tablePos, payload.workers())) {
            // Each worker gets its own AttackOrder instance. The queue flag picks queueOrder over
            // setOrder.
            AttackOrder order = new AttackOrder(target.getId(), style);
            if (payload.queue()) worker.queueOrder(order);
            else worker.setOrder(order);
        }
    }

    public static void onAutoZone(AutoZonePayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        CommandTableBlockEntity table = activeTableEntity(player);
        if (table == null) return;
        // The automation toggle gates every action, including removing and toggling zones, and the
        // player is told why.
        if (!Config.ALLOW_AUTOMATION.get()) {
            player.displayClientMessage(Component.translatable("message.prisato.automation_off"), true);
            return;
        }
        ServerLevel level = player.serverLevel();
        switch (payload.action()) {
            case 0 -> {
                // The ones digit picks the zone kind, the tens the mine style.
                AutoZone.Kind[] kinds = AutoZone.Kind.values();
                // payload.kind() packs two values: 23 gives kindIndex 3 and mineStyle 2. A
                // negative kind such as -5 would give index -5, so the check below rejects it
                // before the array is read.
                int kindIndex = payload.kind() % 10;
                int mineStyle = payload.kind() / 10;
                if (payload.kind() < 0 || kindIndex >= kinds.length) return;
                BlockPos a = payload.a();
                BlockPos b = payload.b();
                // Both corners must be in the table's reach, in loaded chunks and inside world
                // height. Any failure drops the request silently.
                if (!inRange(player, table.getBlockPos(), a) || !inRange(player, table.getBlockPos(), b)
                        || !level.hasChunkAt(a) || !level.hasChunkAt(b)
                        || !level.isInWorldBounds(a) || !level.isInWorldBounds(b)) return;
                AutoZone.Kind kind = kinds[kindIndex];
                // Farms are flat, so their height does not count.
                long cells = (long) (Math.abs(a.getX() - b.getX()) + 1)
                        * (Math.abs(a.getZ() - b.getZ()) + 1)
                        * (kind == AutoZone.Kind.FARM ? 1 : Math.abs(a.getY() - b.getY()) + 1);
                // The product is computed as a long and capped at Integer.MAX_VALUE before the int
                // cast, so a huge box still counts as too big instead of wrapping. For example,
                // corners (0,10,0) and (9,12,4) give 10*5*3 = 150 cells for a mine and 10*5 = 50
                // for a farm.
                if (tooBig(player, (int) Math.min(cells, Integer.MAX_VALUE),
                        Config.MAX_AUTO_ZONE_CELLS.get())) return;
                // The zone count limit is checked only after the size passes, so an oversized
                // request reports size, not the count.
                if (table.zones().size() >= Config.MAX_AUTO_ZONES.get()) {
                    player.displayClientMessage(Component.translatable("message.prisato.zone_limit",
                            Config.MAX_AUTO_ZONES.get()), true);
                    return;
                }
                // The zone exists before its crop or style is set. A farm whose item is not a seed
                // keeps whatever crop addZone gave it.
                AutoZone zone = table.addZone(kind, a, b);
                // The crop id is looked up for every kind, but only a farm zone uses it.
                Item crop = BuiltInRegistries.ITEM.get(payload.crop());
                if (kind == AutoZone.Kind.FARM && PlaceableItems.isSeed(crop)) zone.setCrop(crop);
                // The mine style comes from the tens digit and is passed on without further range
                // checks here.
                if (kind == AutoZone.Kind.MINE) zone.setStyle(mineStyle);
                syncNow(player, table);
            }
            case 1 -> {
                // Removal and toggling sync only when the table reports that the id matched a
                // zone. Unknown action codes fall to the empty default.
                if (table.removeZone(payload.id())) syncNow(player, table);
            }
            case 2 -> {
                if (table.toggleZone(payload.id())) syncNow(player, table);
            }
            default -> { }
        }
    }

    public static void onTreeCut(TreeCutPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        CommandTableBlockEntity table = activeTableEntity(player);
        if (table == null) return;
        ServerLevel level = player.serverLevel();
        BlockPos log = payload.log();
        // The clicked log must be in reach, loaded and inside world height before the tree is
        // scanned.
        if (!inRange(player, table.getBlockPos(), log) || !level.hasChunkAt(log)
                || !level.isInWorldBounds(log)) return;
        // An empty result means the block did not lead to any tree logs, and the player gets a
        // message.
        Set<BlockPos> logs = TreeScanner.find(level, log);
        if (logs.isEmpty()) {
            player.displayClientMessage(Component.translatable("message.prisato.not_a_tree"), true);
            return;
        }
        // Every log of the tree must be in range of the table.
        for (BlockPos p : logs) {
            // One out-of-reach log drops the whole order silently, so no partial tree is cut.
            if (!inRange(player, table.getBlockPos(), p)) return;
        }
        // The log set is wrapped as a one-element list holding the whole set.
        AreaTask task = AreaTask.trees(table.tasks().nextId(), "tree", List.of(logs));
        startTask(player, table, level, task, payload.workers());
    }

    public static void onMount(MountOrderPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        BlockPos tablePos = activeTable(player);
        if (tablePos == null) return;
        ServerLevel level = player.serverLevel();
        Entity vehicle = level.getEntity(payload.vehicle());
        if (vehicle == null || !MountOrder.canMount(vehicle, player.getUUID())) return; // owned only
        // The vehicle's block position must be in reach; its chunk is already loaded because
        // getEntity found it.
        if (!inRange(player, tablePos, vehicle.blockPosition())) return;
        for (WorkerEntity worker : resolve(level, tablePos, payload.workers())) {
            // A new MountOrder per worker, queued or replacing the current order as with attacks.
            MountOrder order = new MountOrder(vehicle.getId());
            if (payload.queue()) worker.queueOrder(order);
            else worker.setOrder(order);
        }
    }

    public static void onDismount(DismountPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        BlockPos tablePos = activeTable(player);
        if (tablePos == null) return;
        // Dismount needs only a valid session and the resolved workers.
        WorkerCommands.dismount(resolve(player.serverLevel(), tablePos, payload.workers()));
    }

    /** Per-player cooldown on materials list rebuilds. */
    private static final Map<UUID, Long> MATERIALS_LAST = new HashMap<>();

    /**
     * Builds two lists for the materials panel: every item the open tasks need, with the stock on
     * hand, and, unless materials are free, what cannot be covered.
     */
    public static void onMaterialsRequest(MaterialsRequestPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        CommandTableBlockEntity table = activeTableEntity(player);
        if (table == null) return;
        ServerLevel level = player.serverLevel();
        // Game time is in ticks. With last = 100, a request at 105 is skipped (5 < 10) and one at
        // 110 runs. The timestamp is updated only when a rebuild runs.
        long now = level.getGameTime();
        Long last = MATERIALS_LAST.get(player.getUUID());
        if (last != null && now - last < 10) return; // one rebuild per half-second
        MATERIALS_LAST.put(player.getUUID(), now);
        // Sum what the open priority-0 tasks still need, measured against the live world.
        Map<Item, Integer> owned = table.totals();
        // Insertion order keeps items in the order the tasks first report them, so the panel list
        // is stable between rebuilds.
        Map<Item, Integer> need = new java.util.LinkedHashMap<>();
        // Only priority-0 tasks that are neither cancelled nor complete add to the total.
        for (AreaTask task : table.tasks().tasks()) {
            if (task.priority() != 0
                    || task.isCancelled() || task.isComplete()) continue;
            // Needs of the same item from several tasks are summed.
            task.remainingNeeds(level, owned).forEach((item, n) -> need.merge(item, n, Integer::sum));
        }

        java.util.List<MaterialsPayload.Line> needs = new java.util.ArrayList<>();
        java.util.List<MaterialsPayload.Line> missing = new java.util.ArrayList<>();
        for (Map.Entry<Item, Integer> e : need.entrySet()) {
            // At most 40 lines are sent. Further items are left out of the panel, though they
            // still count toward the missing list.
            if (needs.size() >= 40) break;
            needs.add(new MaterialsPayload.Line(e.getKey(), e.getValue(),
                    owned.getOrDefault(e.getKey(), 0)));
        }
        // Free-materials tables have nothing missing, and no needs means no shortage to compute.
        if (!table.freeMaterials() && !need.isEmpty()) {
            Map<Item, Integer> lacking = new java.util.LinkedHashMap<>();
            if (Config.AUTO_CRAFT.get()) {
                // With auto-craft on, AutoCraft decides which items remain short after crafting.
                lacking = AutoCraft.shortages(level, owned, need);
            } else {
                for (Map.Entry<Item, Integer> e : need.entrySet()) {
                    // A plain deficit: need 64 with 20 owned puts 44 on the list, and need 10 with
                    // 12 owned adds nothing.
                    int deficit = e.getValue() - owned.getOrDefault(e.getKey(), 0);
                    if (deficit > 0) lacking.put(e.getKey(), deficit);
                }
            }
            for (Map.Entry<Item, Integer> e : lacking.entrySet()) {
                if (missing.size() >= 40) break;
                // The owned column is sent as 0 for missing lines.
                missing.add(new MaterialsPayload.Line(e.getKey(), e.getValue(), 0));
            }
        }
        PacketDistributor.sendToPlayer(player,
                new MaterialsPayload(table.freeMaterials(), needs, missing));
    }

    public static void onDismissWorkers(DismissWorkersPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        CommandTableBlockEntity table = activeTableEntity(player);
        // Permission is checked again here, because a session only checked canConfigure when it
        // opened.
        if (table == null || !table.canConfigure(player)) return;
        table.dismissWorkers(resolve(player.serverLevel(), table.getBlockPos(), payload.workers()));
        // send with force true is the same as syncNow, so the new worker count reaches the client
        // at once.
        send(player, table, true);
    }

    public static void onAttackGround(AttackGroundPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        BlockPos tablePos = activeTable(player);
        if (tablePos == null) return;
        // Ground attacks clamp from BOW rather than SWORD, and a forbidden crystal style falls
        // back to BOW.
        int style = Mth.clamp(payload.style(), AttackOrder.BOW, AttackOrder.CRYSTAL);
        if (style == AttackOrder.CRYSTAL && !Config.ALLOW_CRYSTAL_ATTACK.get()) {
            style = AttackOrder.BOW;
        }
        ServerLevel level = player.serverLevel();
        BlockPos point = payload.point();
        if (!inRange(player, tablePos, point) || !level.hasChunkAt(point)) return;
        // The aim point is the centre of the block's bottom face: x and z plus 0.5, y unchanged.
        net.minecraft.world.phys.Vec3 at = net.minecraft.world.phys.Vec3.atBottomCenterOf(point);
        for (WorkerEntity worker : resolve(level, tablePos, payload.workers())) {
            AttackOrder order = AttackOrder.atPoint(at, style);
            if (payload.queue()) worker.queueOrder(order);
            else worker.setOrder(order);
        }
    }

    /** Whether the player has an active RTS session. */
    public static boolean hasSession(ServerPlayer player) {
        // Only checks the map. The table is not revalidated, so this can be true until the next
        // activeTableEntity call ends the session.
        return SESSIONS.containsKey(player.getUUID());
    }

    // ---- area task paint ----

    public static void onAreaTask(AreaTaskPayload payload, IPayloadContext ctx) {
        // Paints one area task from two corners. The kind code picks dig, build, farm, fluid,
        // harvest or storage, each with its own size limit and cost check.
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        CommandTableBlockEntity table = activeTableEntity(player);
        if (table == null) return;
        ServerLevel level = player.serverLevel();
        BlockPos tablePos = table.getBlockPos();
        BlockPos a = payload.a();
        BlockPos b = payload.b();
        // Same corner rules as zones: in reach, loaded and inside world height, or the request is
        // dropped silently.
        if (!inRange(player, tablePos, a) || !inRange(player, tablePos, b)
                || !level.hasChunkAt(a) || !level.hasChunkAt(b)
                || !level.isInWorldBounds(a) || !level.isInWorldBounds(b)) return;
        // Shape code 1 means walls; any other value means filled squares.
        AreaTask.Shape shape = payload.shape() == 1 ? AreaTask.Shape.WALLS : AreaTask.Shape.SQUARES;
        int id = table.tasks().nextId();
        AreaTask task;
        // Kinds 0 to 5 each build a task. Any other code returns before startTask, so nothing is
        // registered.
        switch (payload.kind()) {
            case 0 -> {
                // The size limit uses the cell count for the chosen shape. Filter code 1 turns on
                // the dig task's boolean option.
                if (tooBig(player, AreaTask.cellCount(AreaTask.Type.DIG, shape, a, b),
                        Config.MAX_TASK_BLOCKS.get())) return;
                task = AreaTask.box(id, AreaTask.Type.DIG, shape, null,
                        payload.filter() == 1, a, b);
            }
            case 1 -> {
                Item item = BuiltInRegistries.ITEM.get(payload.item());
                // Only items PlaceableItems accepts can be built.
                if (!PlaceableItems.isPlaceable(item)) return;
                if (tooBig(player, AreaTask.cellCount(AreaTask.Type.BUILD, shape, a, b),
                        Config.MAX_TASK_BLOCKS.get())) return;
                task = AreaTask.box(id, AreaTask.Type.BUILD, shape, item, false, a, b);
                // The cost is one item per cell that is air, replaceable or liquid. A 3x3 floor
                // with two stone blocks already in place needs 7 items.
                int needed = task.countMatching(p -> {
                    BlockState s = level.getBlockState(p);
                    return s.isAir() || s.canBeReplaced() || s.getBlock() instanceof net.minecraft.world.level.block.LiquidBlock;
                });
                // When the check fails, the message reports the shortfall against current stock.
                if (!affordable(level, table, item, needed)) {
                    // The shortfall can come out at zero or below; notEnough raises it to 1.
                    notEnough(player, needed - table.count(item), item);
                    return;
                }
            }
            case 2 -> {
                Item seed = BuiltInRegistries.ITEM.get(payload.item());
                // Farms are flat planting areas; drop the altitude coordinate.
                BlockPos fa = new BlockPos(a.getX(), a.getY(), a.getZ());
                BlockPos fb = new BlockPos(b.getX(), a.getY(), b.getZ());
                // The seed must be a BlockItem, since it is planted as a block.
                if (!(seed instanceof net.minecraft.world.item.BlockItem)) return;
                if (tooBig(player, AreaTask.cellCount(AreaTask.Type.FARM,
                        AreaTask.Shape.SQUARES, fa, fb), Config.MAX_TASK_BLOCKS.get())) return;
                task = AreaTask.box(id, AreaTask.Type.FARM, AreaTask.Shape.SQUARES, seed, false, fa, fb);
                AreaTask farm = task;
                // Cells whose column isWaterColumn reports as water cost no seed; every other cell
                // costs one.
                int needed = task.countMatching(p -> !farm.isWaterColumn(p.getX(), p.getZ()));
                if (!affordable(level, table, seed, needed)) {
                    notEnough(player, needed - table.count(seed), seed);
                    return;
                }
            }
            case 3 -> {
                // The fluid tool is off entirely unless the config allows it.
                if (!Config.ALLOW_FLUID_TOOL.get()) return;
                // The filter is clamped to 0..2 and used as an index into the Fluid constants.
                // Lava is also gated by its own config flag.
                int kind = Mth.clamp(payload.filter(), 0, 2);
                AreaTask.Fluid fluid = AreaTask.Fluid.values()[kind];
                if (fluid == AreaTask.Fluid.LAVA && !Config.ALLOW_LAVA.get()) return;
                // Fluid tasks use their own block limit instead of MAX_TASK_BLOCKS.
                if (tooBig(player, AreaTask.cellCount(AreaTask.Type.FLUID, shape, a, b),
                        Config.MAX_FLUID_BLOCKS.get())) return;
                task = AreaTask.fluid(id, fluid, shape, a, b);
            }
            case 4 -> {
                // Harvest is flat: the designated plot, at the anchor's height.
                BlockPos ha = new BlockPos(a.getX(), a.getY(), a.getZ());
                // The second corner takes a's Y, so the plot is one layer. Filter code 1 turns on
                // the harvest task's boolean option.
                BlockPos hb = new BlockPos(b.getX(), a.getY(), b.getZ());
                if (tooBig(player, AreaTask.cellCount(AreaTask.Type.HARVEST,
                        AreaTask.Shape.SQUARES, ha, hb), Config.MAX_TASK_BLOCKS.get())) return;
                task = AreaTask.box(id, AreaTask.Type.HARVEST, AreaTask.Shape.SQUARES, null,
                        payload.filter() == 1, ha, hb);
            }
            case 5 -> {
                // A chest limit of zero or less disables storage areas.
                if (Config.MAX_STORAGE_CHESTS.get() <= 0) return;
                BlockPos sa = new BlockPos(a.getX(), a.getY(), a.getZ());
                BlockPos sb = new BlockPos(b.getX(), a.getY(), b.getZ());
                // The chest limit doubles as the size cap, so every cell in the plot counts toward
                // it.
                if (tooBig(player, AreaTask.cellCount(AreaTask.Type.STORAGE,
                        AreaTask.Shape.SQUARES, sa, sb), Config.MAX_STORAGE_CHESTS.get())) return;
                // Storage tasks always place chests, whatever item the payload names.
                task = AreaTask.box(id, AreaTask.Type.STORAGE, AreaTask.Shape.SQUARES,
                        Items.CHEST, false, sa, sb);
                // Chests are the cost: count the cells that need one.
                int needed = task.countMatching(p -> {
                    BlockState s = level.getBlockState(p);
                    return s.isAir() || s.canBeReplaced();
                });
                // Cells already holding a non-replaceable block cost no chest.
                if (!affordable(level, table, Items.CHEST, needed)) {
                    notEnough(player, needed - table.count(Items.CHEST), Items.CHEST);
                    return;
                }
            }
            // Unknown kinds leave without a message.
            default -> { return; }
        }
        // Every successful kind ends here, which registers the task, hands out parts and syncs.
        startTask(player, table, level, task, payload.workers());
    }

    /** Notify and report whether a selection exceeds the server's size limit. */
    private static boolean tooBig(ServerPlayer player, int cells, int limit) {
        // The limit itself is allowed: 100 cells against a limit of 100 passes, and 101 is
        // refused.
        if (cells > limit) {
            player.displayClientMessage(Component.translatable("message.prisato.too_big", limit), true);
            return true;
        }
        return false;
    }

    /** Stock covers the need directly, or auto-craft can bridge the gap. */
    private static boolean affordable(ServerLevel level, CommandTableBlockEntity table, Item item, int count) {
        // && binds tighter than ||, so auto-craft is consulted only when stock alone falls short
        // and the AUTO_CRAFT flag is on.
        return table.hasMaterials(item, count)
                || Config.AUTO_CRAFT.get()
                        && AutoCraft.canCover(level, table.totals(), java.util.Map.of(item, count));
    }

    private static void notEnough(ServerPlayer player, int missing, Item item) {
        // Clamped to at least 1 so the message never asks for zero or a negative amount.
        player.displayClientMessage(Component.translatable("message.prisato.not_enough",
                Math.max(1, missing), item.getDescription()), true);
    }

    /** Register a task and put the given workers on it as far as its parts allow. */
    private static void startTask(ServerPlayer player, CommandTableBlockEntity table,
            ServerLevel level, AreaTask task, java.util.List<Integer> workerIds) {
        // The task is added before any worker is assigned, so it stays registered even if no
        // worker gets a part.
        table.tasks().add(task);
        long now = level.getGameTime();
        for (WorkerEntity worker : resolve(level, table.getBlockPos(), workerIds)) {
            // Each worker asks for a part near its own position. The first null or empty part ends
            // the loop, and later workers keep their current orders.
            java.util.List<BlockPos> part = task.nextPart(worker.position(), now, null);
            if (part == null || part.isEmpty()) break;
            // setOrder replaces whatever the worker was doing, even when a queued order was
            // pending.
            worker.setOrder(new com.prisato.entity.order.WorkPartOrder(task, part, now));
        }
        // Sync runs even when no worker was assigned, so the new task shows at once.
        syncNow(player, table);
    }

    // ---- blueprints ----

    public static void onBlueprintPlace(BlueprintPlacePayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        CommandTableBlockEntity table = activeTableEntity(player);
        if (table == null) return;
        // An unknown id or a blueprint over the block limit is dropped silently.
        Blueprint bp = BlueprintLibrary.get(payload.id());
        if (bp == null || bp.blockCount() > Config.MAX_BLUEPRINT_BLOCKS.get()) return;
        ServerLevel level = player.serverLevel();
        BlockPos tablePos = table.getBlockPos();

        // Resolve the cell plan: rotate, centre horizontally on the spot, anchor the
        // blueprint's floor at the spot, then lift by the requested number of layers.
        Blueprint turned = bp.rotated(payload.rotation());
        BlockPos spot = payload.spot();
        // Lift is clamped to ±64 layers before it moves the origin.
        int lift = Mth.clamp(payload.lift(), -64, 64);
        // With sx 7, sz 5, floor 1, spot (100,64,200) and lift 2, the origin is (97,65,198): half
        // the width and depth back from the spot, and the floor row at the spot's height plus the
        // lift.
        BlockPos origin = new BlockPos(
                spot.getX() - turned.sx / 2,
                spot.getY() - turned.floor + lift,
                spot.getZ() - turned.sz / 2);
        java.util.Map<BlockPos, BlockState> plan = new java.util.LinkedHashMap<>();
        for (java.util.Map.Entry<BlockPos, BlockState> e : turned.blocks.entrySet()) {
            BlockPos at = origin.offset(e.getKey());
            if (!level.isInWorldBounds(at)) continue; // off the top/bottom is dropped quietly
            // One cell out of reach or in an unloaded chunk cancels the whole placement with a
            // message. No partial plan is kept.
            if (!inRange(player, tablePos, at)) {
                player.displayClientMessage(Component.translatable("message.prisato.out_of_range"), true);
                return;
            }
            if (!level.hasChunkAt(at)) {
                player.displayClientMessage(Component.translatable("message.prisato.not_loaded"), true);
                return;
            }
            plan.put(at, e.getValue());
        }
        // Nothing is left when every cell fell outside world height, and then nothing happens.
        if (plan.isEmpty()) return;

        // Upfront cost: every cell that is not already the planned block needs its item.
        java.util.Map<Item, Integer> need = new java.util.LinkedHashMap<>();
        // Each alternative list is stored under its first item, which is also the key the summed
        // count is recorded under.
        java.util.Map<Item, java.util.List<Item>> optionsOf = new java.util.HashMap<>();
        for (java.util.Map.Entry<BlockPos, BlockState> e : plan.entrySet()) {
            // Block states are shared instances, so == finds cells that already hold exactly the
            // planned state, and those cost nothing.
            if (level.getBlockState(e.getKey()) == e.getValue()) continue; // already built
            java.util.List<Item> options = Blueprint.costOptions(e.getValue());
            // States with no cost options are placed for free.
            if (options.isEmpty()) continue;
            need.merge(options.get(0), Blueprint.costCount(e.getValue()), Integer::sum);
            optionsOf.putIfAbsent(options.get(0), options);
        }
        java.util.Map<Item, Integer> shortage = new java.util.LinkedHashMap<>();
        for (java.util.Map.Entry<Item, Integer> e : need.entrySet()) {
            // A need passes only if a single option covers the whole amount. With 10 needed and 6
            // each of two options, it is still short.
            boolean ok = false;
            for (Item option : optionsOf.get(e.getKey()))
                ok |= table.hasMaterials(option, e.getValue());
            if (!ok) shortage.put(e.getKey(), e.getValue());
        }
        // The placement stops only when something is short and auto-craft, if enabled, cannot
        // cover the shortage.
        if (!shortage.isEmpty() && !(Config.AUTO_CRAFT.get() && AutoCraft.canCover(level, table.totals(), shortage))) {
            java.util.Map<Item, Integer> lacking = Config.AUTO_CRAFT.get()
                    ? AutoCraft.shortages(level, table.totals(), shortage) : shortage;
            // When auto-craft reports nothing specific, the raw shortage is listed instead.
            if (lacking.isEmpty()) lacking = shortage;
            net.minecraft.network.chat.MutableComponent list = Component.empty();
            int shown = 0;
            for (java.util.Map.Entry<Item, Integer> e : lacking.entrySet()) {
                // shown is counted after the test, so five entries are printed and a sixth entry
                // adds ", ..." and stops.
                if (shown++ >= 5) { list.append(", ..."); break; }
                list.append(shown > 1 ? ", " : "").append(e.getValue() + " ").append(e.getKey().getDescription());
            }
            // The false flag sends this list to chat rather than the action bar, unlike the other
            // messages here.
            player.displayClientMessage(Component.translatable("message.prisato.missing_list", list), false);
            return;
        }

        // The predicate is true where the world holds a block that is neither air nor liquid.
        AreaTask task = AreaTask.blueprint(table.tasks().nextId(), bp.name, plan, p -> {
            BlockState there = level.getBlockState(p);
            return !there.isAir() && !(there.getBlock() instanceof net.minecraft.world.level.block.LiquidBlock);
        });
        startTask(player, table, level, task, payload.workers());
    }

    // ---- crafting ----

    public static void onCraft(CraftPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        CommandTableBlockEntity table = activeTableEntity(player);
        if (table == null) return;
        ServerLevel level = player.serverLevel();
        // The recipe id must resolve, and its value must be a crafting recipe.
        java.util.Optional<RecipeHolder<?>> holder = level.getRecipeManager().byKey(payload.recipe());
        if (holder.isEmpty() || !(holder.get().value() instanceof net.minecraft.world.item.crafting.CraftingRecipe recipe)) return;
        // The cast depends on the instanceof test above having matched a CraftingRecipe.
        @SuppressWarnings("unchecked")
        RecipeHolder<net.minecraft.world.item.crafting.CraftingRecipe> craftingHolder =
                (RecipeHolder<net.minecraft.world.item.crafting.CraftingRecipe>) holder.get();
        if (!CraftingHelper.isCraftable(craftingHolder, level.registryAccess())) return;
        ItemStack result = recipe.getResultItem(level.registryAccess());

        // The repeat count is clamped to 1..64, and each round plans and pays again, so crafting
        // stops at the first round that cannot be paid.
        int times = Mth.clamp(payload.times(), 1, 64);
        int made = 0;
        boolean creative = table.freeMaterials();
        for (int i = 0; i < times; i++) {
            // In free-materials mode every item reports 1,000,000 available, so the plan never
            // lacks stock. A null plan ends the loop.
            Map<Item, Integer> plan = CraftingHelper.plan(recipe, creative ? item -> 1_000_000 : table::count);
            if (plan == null) break;
            boolean ok = true;
            // &= does not short-circuit, so take is tried for every planned item even after one
            // fails. In free mode the || skips take entirely.
            for (Map.Entry<Item, Integer> e : plan.entrySet())
                ok &= creative || table.take(e.getKey(), e.getValue());
            if (!ok) break;
            // insert returns what did not fit, checked after the containers are handled.
            ItemStack rest = table.insert(result.copy());
            // Consumed containers (buckets and the like) come back to stock.
            for (Item used : creative ? Set.<Item>of() : plan.keySet()) {
                // Items without a crafting remainder give an empty stack, which ends the inner
                // loop at once.
                ItemStack container = used.getCraftingRemainingItem() == null
                        ? ItemStack.EMPTY : new ItemStack(used.getCraftingRemainingItem());
                for (int n = 0; n < plan.get(used) && !container.isEmpty(); n++) {
                    ItemStack left = table.insert(container.copy());
                    // A container that does not fit into storage is dropped as an item half a
                    // block above the player's feet.
                    if (!left.isEmpty())
                        level.addFreshEntity(new ItemEntity(level, player.getX(), player.getY() + 0.5, player.getZ(), left));
                }
            }
            // A result that does not fit still counts as made, goes to the player's inventory or
            // is dropped beside them, and ends further rounds.
            if (!rest.isEmpty()) {
                // Storage full: hand the rest to the player rather than lose it.
                if (!player.getInventory().add(rest)) player.drop(rest, false);
                player.displayClientMessage(Component.translatable("message.prisato.storage_full"), true);
                made++;
                break;
            }
            made++;
        }
        // Nothing is synced when no round succeeded.
        if (made > 0) syncNow(player, table);
    }

    // ---- tasks / table ----

    public static void onCancelTask(CancelTaskPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        CommandTableBlockEntity table = activeTableEntity(player);
        if (table == null) return;
        // A negative id means cancel the most recent task. A sync follows either way.
        if (payload.taskId() < 0) table.tasks().cancelLatest();
        else table.tasks().cancel(payload.taskId());
        syncNow(player, table);
    }

    public static void onTableButton(TableButtonPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        CommandTableBlockEntity table = activeTableEntity(player);
        if (table == null) return;
        // Button 9 toggles free materials.
        if (payload.button() == CommandTableMenu.BTN_FREE
                && !Config.ALLOW_FREE_MATERIALS.get()) {
            player.displayClientMessage(Component.translatable("message.prisato.creative_disabled"), true);
            return;
        }
        // The free-materials config gate is checked before permission. Other buttons need
        // canConfigure, and a sync is sent only when handleButton reports a change.
        if (table.canConfigure(player) && table.handleButton(payload.button())) syncNow(player, table);
    }

    public static void onOpenInventory(OpenInventoryPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        CommandTableBlockEntity table = activeTableEntity(player);
        if (table == null) return;
        // The table position is written into the extra menu data, so the client can find the table
        // when the menu opens.
        BlockPos pos = table.getBlockPos();
        player.openMenu(table, buf -> buf.writeBlockPos(pos));
    }

    // ---- sync ----

    /** Last synced payload hash + time per player — skip resending identical syncs. */
    private static final Map<UUID, Integer> LAST_SYNC_HASH = new HashMap<>();
    /**
     * Game tick of the last sync sent to each player, used for the 100-tick resend.
     */
    private static final Map<UUID, Long> LAST_SYNC_TIME = new HashMap<>();

    /** Send immediately, regardless of change-gating (panel open, config change). */
    public static void syncNow(ServerPlayer player, CommandTableBlockEntity table) {
        // Forcing skips the hash and age tests, but the hash and time are still recorded.
        send(player, table, true);
    }

    private static void send(ServerPlayer player, CommandTableBlockEntity table, boolean force) {
        // Hash the snapshot so an unchanged colony is not re-broadcast every 10 ticks.
        Map<Item, Integer> items = table.totals();
        // Standard 31-multiplier mixing over the item registry keys and counts, then the task,
        // zone and setting fields. The order follows the totals map's iteration.
        int hash = 17;
        for (Map.Entry<Item, Integer> e : items.entrySet()) {
            hash = hash * 31 + BuiltInRegistries.ITEM.getKey(e.getKey()).hashCode();
            hash = hash * 31 + e.getValue();
        }
        List<TaskInfo> tasks = new ArrayList<>();
        for (AreaTask t : table.tasks().tasks()) {
            // Cancelled tasks appear neither in the payload nor in the hash.
            if (t.isCancelled()) continue;
            // Task types are sent as codes 0 to 6, in the order of this switch.
            int type = switch (t.type()) {
                case DIG -> 0;
                case BUILD -> 1;
                case BLUEPRINT -> 2;
                case FARM -> 3;
                case FLUID -> 4;
                case HARVEST -> 5;
                case STORAGE -> 6;
            };
            // Blueprints send their label, fluid tasks the lower-case fluid name, and tree-only
            // dig tasks "trees". All other tasks send an empty label.
            String label = t.type() == AreaTask.Type.BLUEPRINT ? t.label()
                    : t.type() == AreaTask.Type.FLUID ? t.fluid().name().toLowerCase()
                    : (t.type() == AreaTask.Type.DIG && t.treesOnly()) ? "trees" : "";
            // The shape code is 1 for walls and 0 otherwise, matching the code onAreaTask reads.
            tasks.add(new TaskInfo(t.id(), type, t.shape() == AreaTask.Shape.WALLS ? 1 : 0,
                    t.min(), t.max(), t.done(), t.total(), label));
            // Only the id, done and total of each task enter the hash.
            hash = hash * 31 + t.id(); hash = hash * 31 + t.done(); hash = hash * 31 + t.total();
        }
        List<ZoneInfo> zones = new ArrayList<>();
        for (AutoZone z : table.zones()) {
            zones.add(new ZoneInfo(z.id(), z.kind().ordinal(), z.min(), z.max(), z.enabled()));
            // Each zone adds its id times 3 plus 1 when enabled, so toggling a zone changes the
            // hash.
            hash = hash * 31 + z.id() * 3 + (z.enabled() ? 1 : 0);
        }
        hash = hash * 31 + (table.workPaused() ? 1 : 0);
        // Settings are folded in as one weighted sum. Free materials add 99991.
        hash = hash * 31 + (table.respawnEnabled() ? 1 : 0) + 7 * table.respawnDelaySeconds()
                + 131 * table.maxWorkers() + 977 * table.workerCount()
                + 3 * table.getToolTier().ordinal() + (table.freeMaterials() ? 99991 : 0);
        long now = player.serverLevel().getGameTime();
        UUID id = player.getUUID();
        Integer last = LAST_SYNC_HASH.get(id);
        Long lastTime = LAST_SYNC_TIME.get(id);
        // last is an Integer and hash an int, so == unboxes and compares values.
        boolean unchanged = last != null && last == hash;
        // Re-send an unchanged state every 100 ticks.
        boolean stale = lastTime == null || now - lastTime >= 100;
        // An unchanged, recent state is skipped only on unforced sends.
        if (!force && unchanged && !stale) return;
        // The hash and time are recorded before the packet goes out, so the next tick compares
        // against this send.
        LAST_SYNC_HASH.put(id, hash);
        LAST_SYNC_TIME.put(id, now);
        PacketDistributor.sendToPlayer(player, new ColonySyncPayload(
                table.respawnEnabled(), table.respawnDelaySeconds(), table.maxWorkers(),
                table.getToolTier().ordinal(), table.workerCount(), table.freeMaterials(), items, tasks, zones,
                table.workPaused()));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Runs only on ticks divisible by 10, and skips all work while no session exists.
        if (SESSIONS.isEmpty() || event.getServer().getTickCount() % 10 != 0) return;
        // Iterate a copy: activeTableEntity may end a session and remove it from the map.
        for (UUID id : new java.util.ArrayList<>(SESSIONS.keySet())) {
            // A player who is not online is skipped, and the session stays until the logout event
            // clears it.
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(id);
            if (player == null) continue;
            CommandTableBlockEntity table = activeTableEntity(player);
            if (table != null) {
                // activeTableEntity may end the session here when the table is gone or the player
                // wandered off.
                send(player, table, false); // change-gated: quiet while stock is idle
            }
        }
    }

    // ---- validation ----

    private static boolean inRange(ServerPlayer player, BlockPos tablePos, BlockPos target) {
        // Reach is limited to what the server keeps loaded around the player; the
        // configured radius is only a cap.
        int view = player.serverLevel().getServer().getPlayerList().getViewDistance();
        // With view distance 10 this gives 8*16 - 24 = 104 blocks. With 4 it gives 8, which is
        // raised to the 32-block floor.
        double loaded = Math.max(32.0, (view - 2) * 16.0 - 24.0); // block-coord square half-extent
        // With RTS_RADIUS 64 and view 10, reach is min(64,104) + 8 = 72 blocks.
        double reach = Math.min(Config.RTS_RADIUS.get(), loaded) + 8.0; // edge-snap slack
        // The reach is a square on X and Z around the table. Height never counts.
        return Math.abs(target.getX() - tablePos.getX()) <= reach
                && Math.abs(target.getZ() - tablePos.getZ()) <= reach;
    }

    private static BlockPos activeTable(ServerPlayer player) {
        // Returns null, after ending the session, whenever activeTableEntity rejects the table.
        CommandTableBlockEntity table = activeTableEntity(player);
        return table == null ? null : table.getBlockPos();
    }

    private static CommandTableBlockEntity activeTableEntity(ServerPlayer player) {
        // The session ends and the client is told when the chunk is unloaded, the command table is
        // gone, or the player is more than 24 blocks away. Permission is not checked again here.
        BlockPos pos = SESSIONS.get(player.getUUID());
        if (pos == null) return null;
        ServerLevel level = player.serverLevel();
        if (!level.hasChunkAt(pos)
                || !(level.getBlockEntity(pos) instanceof CommandTableBlockEntity table)
                || player.distanceToSqr(pos.getCenter()) > SESSION_RANGE_SQ) {
            endSession(player);
            return null;
        }
        return table;
    }

    /**
     * Keeps ids in the given order. Unknown, dead and other-table workers are skipped, and a
     * repeated id adds the same worker again.
     */
    private static List<WorkerEntity> resolve(ServerLevel level, BlockPos tablePos, List<Integer> ids) {
        List<WorkerEntity> workers = new ArrayList<>();
        for (int id : ids) {
            // The cap is checked before each lookup, so no more than 256 entities are ever
            // fetched.
            if (workers.size() >= MAX_WORKERS_PER_ORDER) break;
            Entity entity = level.getEntity(id);
            if (entity instanceof WorkerEntity worker
                    && worker.isAlive()
                    && tablePos.equals(worker.tablePos())) {
                workers.add(worker);
            }
        }
        return workers;
    }

    /**
     * Clears the session and sync state and tells the client to leave RTS mode. MATERIALS_LAST is
     * left in place.
     */
    private static void endSession(ServerPlayer player) {
        SESSIONS.remove(player.getUUID());
        LAST_SYNC_HASH.remove(player.getUUID());
        LAST_SYNC_TIME.remove(player.getUUID());
        PacketDistributor.sendToPlayer(player, new RtsEndedPayload());
    }

    @SubscribeEvent
    public static void onIncomingDamage(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        // With the config flag on, a player in a session takes no damage at all.
        if (Config.RTS_INVULNERABLE.get() && event.getEntity() instanceof ServerPlayer player
                && SESSIONS.containsKey(player.getUUID())) {
            event.setCanceled(true);
        }
        // Only damage whose source entity is a player is filtered. Other sources still hurt
        // workers.
        if (Config.PROTECT_WORKERS.get() && event.getEntity() instanceof WorkerEntity worker
                && event.getSource().getEntity() instanceof Player attacker) {
            // The worker's owner and players with permission level 2 or more may still hurt it.
            boolean allowed = worker.isOwnedBy(attacker.getUUID())
                    || attacker.hasPermissions(2);
            if (!allowed) event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logout clears all four per-player maps. No RtsEndedPayload is sent, since the player is
        // gone.
        SESSIONS.remove(event.getEntity().getUUID());
        LAST_SYNC_HASH.remove(event.getEntity().getUUID());
        LAST_SYNC_TIME.remove(event.getEntity().getUUID());
        MATERIALS_LAST.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Changing dimension ends the session and notifies the client, because the table belongs
        // to the old level.
        if (event.getEntity() instanceof ServerPlayer player && SESSIONS.containsKey(player.getUUID())) {
            endSession(player);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Respawning ends any session and tells the client.
        if (event.getEntity() instanceof ServerPlayer player && SESSIONS.containsKey(player.getUUID())) {
            endSession(player);
        }
    }
}
