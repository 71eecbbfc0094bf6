package com.prisato.task;

import com.prisato.craft.PlaceableItems;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * One auto-manage zone: a farm, forest or mine area with its saved settings and its
 * runtime task state.
 */
public final class AutoZone {

    public enum Kind { FARM, FOREST, MINE }

    private final int id;
    private final Kind kind;
    private final BlockPos min;
    private final BlockPos max;

    private Item crop;          // FARM: the seed item to plant (null = none chosen)
    private int dir = -1;       // direction; -1 = not set
    private Set<BlockPos> walkway = Set.of();  // MINE: walkway cells (empty = none)
    private int sideTaskId = -1;               // MINE: walkway task id (-1 = none)
    private long nextTorch;     // MINE: tick of the next torch patrol
    private int style;          // MINE: furnishing style, 0 or 1
    private int mineY = Integer.MIN_VALUE; // MINE: floor cursor (Integer.MIN_VALUE = not started)
    private boolean enabled = true;
    private int taskId = -1;    // live colony task id while spawned (-1 = none); runtime only
    private long nextRun;       // next run tick; runtime only

    public AutoZone(int id, Kind kind, BlockPos a, BlockPos b) {
        this.id = id;
        this.kind = kind;
        int y = Math.min(a.getY(), b.getY());
        this.min = new BlockPos(Math.min(a.getX(), b.getX()), y, Math.min(a.getZ(), b.getZ()));
        // A farm is a single layer at the lower corner's height.
        int top = kind == Kind.FARM ? y : Math.max(a.getY(), b.getY());
        this.max = new BlockPos(Math.max(a.getX(), b.getX()), top, Math.max(a.getZ(), b.getZ()));
    }

    public int id() { return id; }
    public Kind kind() { return kind; }
    public BlockPos min() { return min; }
    public BlockPos max() { return max; }
    public Item crop() { return crop; }
    public void setCrop(Item crop) { this.crop = crop; }
    /** Direction of the zone, or -1 when not set. */
    public int dir() { return dir; }
    public void setDir(int dir) { this.dir = dir; }
    /** MINE: the walkway cells; empty when there are none. */
    public Set<BlockPos> walkway() { return walkway; }
    public void setWalkway(Set<BlockPos> walkway) { this.walkway = walkway; }
    /** MINE: the walkway task's id, or -1 for none. */
    public int sideTaskId() { return sideTaskId; }
    public void setSideTaskId(int id) { sideTaskId = id; }
    /** MINE: the tick before which the next wall-torch patrol is not due. Runtime only. */
    public long nextTorch() { return nextTorch; }
    public void setNextTorch(long tick) { nextTorch = tick; }
    /** MINE: furnishing style, 0 or 1. */
    public int style() { return style; }
    public void setStyle(int style) {
        this.style = style == 1 ? 1 : 0;
    }
    /** MINE: the floor cursor; {@code Integer.MIN_VALUE} when not started yet. */
    public int mineY() { return mineY; }
    public void setMineY(int mineY) { this.mineY = mineY; }
    public boolean enabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public int taskId() { return taskId; }
    public void setTaskId(int taskId) { this.taskId = taskId; }
    public long nextRun() { return nextRun; }
    public void setNextRun(long nextRun) { this.nextRun = nextRun; }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Id", id);
        tag.putInt("Kind", kind.ordinal());
        tag.putLong("Min", min.asLong());
        tag.putLong("Max", max.asLong());
        tag.putBoolean("On", enabled);
        tag.putInt("Style", style);
        tag.putInt("Dir", dir);
        if (mineY != Integer.MIN_VALUE) tag.putInt("MineY", mineY);   // absent = not started
        if (crop != null) tag.putString("Crop", BuiltInRegistries.ITEM.getKey(crop).toString());
        return tag;
    }

    public static AutoZone load(CompoundTag tag) {
        Kind[] kinds = Kind.values();
        Kind kind = kinds[Math.max(0, Math.min(kinds.length - 1, tag.getInt("Kind")))];
        AutoZone zone = new AutoZone(tag.getInt("Id"), kind,
                BlockPos.of(tag.getLong("Min")), BlockPos.of(tag.getLong("Max")));
        zone.enabled = !tag.contains("On") || tag.getBoolean("On");   // absent = on
        zone.style = tag.getInt("Style") == 1 ? 1 : 0;
        zone.dir = tag.contains("Dir") ? tag.getInt("Dir") : -1;   // absent = not set
        if (tag.contains("MineY")) zone.mineY = tag.getInt("MineY");
        ResourceLocation item = ResourceLocation.tryParse(tag.getString("Crop"));
        if (item != null && tag.contains("Crop")) {
            Item resolved = BuiltInRegistries.ITEM.get(item);
            zone.crop = PlaceableItems.isSeed(resolved) ? resolved : null;
        }
        return zone;
    }
}
