// Stand-in for Minecraft's Level (host not available here): flat layers generated on read, changed cells in a map, block entities, scheduled ticks and entities in lists.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");

    public final RandomSource random = RandomSource.create();
    public final boolean isClientSide;
    /** The dimension's contents: shared by the server level and the client's view of it. */
    protected final Store store;

    protected static final class Store {
        final MinecraftServer server;
        final ResourceKey<Level> dimension;
        final DimensionType type;
        /** Generated state by y - minY; cells above the layers are air. */
        final BlockState[] layers;
        final Map<Long, BlockState> cells = new HashMap<>();
        final Map<Long, Integer> columnTop = new HashMap<>();
        final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
        final Map<ScheduledTick, Long> scheduled = new LinkedHashMap<>();
        final List<Entity> entities = new ArrayList<>();
        final Map<Integer, Entity> byId = new HashMap<>();
        final Map<UUID, Entity> byUuid = new HashMap<>();
        final DamageSources damageSources = new DamageSources();
        long gameTime;

        Store(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, BlockState[] layers) {
            this.server = server;
            this.dimension = dimension;
            this.type = type;
            this.layers = layers;
        }

        public MinecraftServer server() { return server; }
    }

    private record ScheduledTick(long pos, Block block) {}

    protected Level(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, BlockState[] layers) {
        this.store = new Store(server, dimension, type, layers);
        this.isClientSide = false;
    }

    /** A view of another level's contents (the client's world is the server's, seen from the client side). */
    protected Level(Level shared, boolean isClientSide) {
        // Unlike vanilla, where the client keeps its own ClientLevel, a view made here reads and
        // writes the very same blocks, entities and clock as the level it was made from.
        this.store = shared.store;
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
    }

    // ---- identity and services ----

    public ResourceKey<Level> dimension() { return store.dimension; }
    @Override public DimensionType dimensionType() { return store.type; }
    @Override public MinecraftServer getServer() { return null; }
    @Override public long getGameTime() { return store.gameTime; }
    public RecipeManager getRecipeManager() { return store.server.getRecipeManager(); }
    public RegistryAccess registryAccess() { return store.server.registryAccess(); }
    public DamageSources damageSources() { return store.damageSources; }

    // ---- bounds and chunks ----

    @Override public int getMinBuildHeight() { return store.type.minY(); }
    @Override public int getMaxBuildHeight() { return store.type.minY() + store.type.height(); }
    /**
     * Every position counts as loaded here, while vanilla answers from its chunk source.
     */
    @Override public boolean hasChunkAt(BlockPos pos) { return true; }
    /**
     * A fresh LevelChunk comes back on each call, not the loaded chunk that vanilla returns.
     */
    public LevelChunk getChunkAt(BlockPos pos) { return new LevelChunk(this, new ChunkPos(pos)); }

    public boolean isInWorldBounds(BlockPos pos) {
        // Vanilla admits -30000000 itself on x and z, but the absolute-value test here rejects it.
        return pos.getY() >= getMinBuildHeight() && pos.getY() < getMaxBuildHeight()
                && Math.abs(pos.getX()) < 30000000 && Math.abs(pos.getZ()) < 30000000;
    }

    // ---- blocks ----

    /** Stand-in: the generated (unchanged) state of a cell. */
    public BlockState naturalState(BlockPos pos) { return generated(pos.getY()); }

    private BlockState generated(int y) {
        int i = y - getMinBuildHeight();
        return i >= 0 && i < store.layers.length ? store.layers[i] : Blocks.AIR.defaultBlockState();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Outside the build height vanilla gives void air, while this stub gives plain air.
        if (pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight()) return Blocks.AIR.defaultBlockState();
        BlockState s = store.cells.get(pos.asLong());
        return s != null ? s : generated(pos.getY());
    }

    /** Sets a cell: the old block's onRemove and the new one's onPlace run, and its block entity is made or dropped. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags argument is ignored, so none of the neighbour or shape updates that vanilla
        // drives from its bits are sent, and onRemove and onPlace always see moved as false.
        if (!isInWorldBounds(pos)) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        pos = pos.immutable();
        long key = pos.asLong();
        if (state == generated(pos.getY())) store.cells.remove(key);
        else store.cells.put(key, state);
        store.columnTop.merge(ChunkPos.asLong(pos.getX(), pos.getZ()), pos.getY(), Math::max);
        if (!isClientSide) old.onRemove(this, pos, state, false);
        if (old.hasBlockEntity() && !state.is(old.getBlock())) removeBlockEntity(pos);
        if (!isClientSide) state.onPlace(this, pos, old, false);
        if (state.hasBlockEntity() && getBlockState(pos) == state && state.getBlock() instanceof EntityBlock eb) {
            BlockEntity be = getBlockEntity(pos);
            if (be == null) {
                be = eb.newBlockEntity(pos, state);
                if (be != null) setBlockEntity(be);
            } else {
                be.setBlockState(state);
            }
        }
        return true;
    }

    public boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null); }

    /** Removes the block; with {@code drop}, its drops (its own item by default) land as item entities. */
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        levelEvent(2001, pos, Block.getId(state));
        if (drop && this instanceof ServerLevel sl) {
            BlockEntity be = state.hasBlockEntity() ? getBlockEntity(pos) : null;
            for (ItemStack stack : Block.getDrops(state, sl, pos, be, breaker, ItemStack.EMPTY)) {
                Block.popResource(this, pos, stack);
            }
        }
        // This always leaves air, where vanilla leaves the block's fluid (water stays behind a
        // waterlogged block), and no game event is sent.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return store.blockEntities.get(pos.asLong()); }

    public void setBlockEntity(BlockEntity be) {
        be.setLevel(this);
        BlockEntity old = store.blockEntities.put(be.getBlockPos().asLong(), be);
        if (old != null && old != be) old.setRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = store.blockEntities.remove(pos.asLong());
        if (be != null) be.setRemoved();
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        store.scheduled.putIfAbsent(new ScheduledTick(pos.asLong(), block), getGameTime() + delay);
    }

    /** One tick of this dimension: the clock, due scheduled block ticks, entities (passengers ride along), block entity tickers. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickWorld(ServerLevel self) {
        store.gameTime++;
        List<ScheduledTick> due = new ArrayList<>();
        store.scheduled.entrySet().removeIf(e -> {
            if (e.getValue() > getGameTime()) return false;
            due.add(e.getKey());
            return true;
        });
        for (ScheduledTick t : due) {
            BlockPos pos = BlockPos.of(t.pos());
            BlockState state = getBlockState(pos);
            if (state.is(t.block())) state.tick(self, pos, random);
        }
        for (Entity e : new ArrayList<>(store.entities)) {
            if (!e.isRemoved() && !e.isPassenger() && e.level() == this) tickWithPassengers(e, false);
        }
        for (Entity e : new ArrayList<>(store.entities)) if (e.isRemoved()) unlink(e);
        for (BlockEntity be : new ArrayList<>(store.blockEntities.values())) {
            if (be.isRemoved()) continue;
            BlockState state = getBlockState(be.getBlockPos());
            if (!(state.getBlock() instanceof EntityBlock eb)) continue;
            BlockEntityTicker ticker = eb.getTicker(this, state, (BlockEntityType) be.getType());
            if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
        }
    }

    private void tickWithPassengers(Entity e, boolean riding) {
        e.setOldPosAndRot();
        if (riding) e.rideTick();
        else e.tick();
        for (Entity p : e.getPassengers()) {
            if (!p.isRemoved() && p.getVehicle() == e) tickWithPassengers(p, true);
        }
    }

    // ---- columns and rays ----

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = Math.max(getMinBuildHeight() + store.layers.length - 1,
                store.columnTop.getOrDefault(ChunkPos.asLong(x, z), Integer.MIN_VALUE));
        top = Math.min(top, getMaxBuildHeight() - 1);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = top; y >= getMinBuildHeight(); y--) {
            BlockState s = getBlockState(p.set(x, y, z));
            boolean hit = switch (type) {
                case WORLD_SURFACE, WORLD_SURFACE_WG -> !s.isAir();
                case OCEAN_FLOOR, OCEAN_FLOOR_WG -> !s.getCollisionShape(this, p).isEmpty();
                case MOTION_BLOCKING -> !s.getCollisionShape(this, p).isEmpty() || !s.getFluidState().isEmpty();
                case MOTION_BLOCKING_NO_LEAVES -> (!s.getCollisionShape(this, p).isEmpty() || !s.getFluidState().isEmpty())
                        && !(s.getBlock() instanceof LeavesBlock);
            };
            if (hit) return y + 1;
        }
        return getMinBuildHeight();
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    /**
     * Vanilla reads the spawn point stored in its level data; here it is the cell above the
     * highest motion-blocking block in column x=0, z=0.
     */
    public BlockPos getSharedSpawnPos() { return getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, BlockPos.ZERO); }

    /**
     * Vanilla tests sky light, but here any non-air block above shades the cell, glass and leaves
     * included.
     */
    public boolean canSeeSky(BlockPos pos) { return pos.getY() >= getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ()); }

    /** No cell the box touches has a collision shape (each shape counts as the full cube). */
    public boolean noCollision(AABB box) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Only block cells are checked here; vanilla also fails on collidable entities such as
        // boats and, for an entity, on the world border.
        for (int x = Mth.floor(box.minX); x < Mth.ceil(box.maxX); x++)
            for (int y = Mth.floor(box.minY); y < Mth.ceil(box.maxY); y++)
                for (int z = Mth.floor(box.minZ); z < Mth.ceil(box.maxZ); z++)
                    if (!getBlockState(p.set(x, y, z)).getCollisionShape(this, p).isEmpty()) return false;
        return true;
    }

    public boolean noCollision(Entity entity) { return noCollision(entity.getBoundingBox()); }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || store.byUuid.containsKey(entity.getUUID())) return false;
        store.entities.add(entity);
        store.byId.put(entity.getId(), entity);
        store.byUuid.put(entity.getUUID(), entity);
        return true;
    }

    /** Drops the entity from this level's lists without touching it (removal, or a move to another level). */
    protected void unlink(Entity entity) {
        store.entities.remove(entity);
        store.byId.remove(entity.getId(), entity);
        store.byUuid.remove(entity.getUUID(), entity);
    }

    public Entity getEntity(int id) {
        Entity e = store.byId.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    public Entity getEntity(UUID id) {
        Entity e = store.byUuid.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : store.entities) {
            if (!e.isRemoved() && type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        return getEntitiesOfClass(Entity.class, box, e -> e != except && filter.test(e));
    }

    // ---- effects: nothing is heard or seen ----

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void levelEvent(int type, BlockPos pos, int data) {}

    // ---- NeoForge capabilities ----

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, null, null, context);
    }
}
