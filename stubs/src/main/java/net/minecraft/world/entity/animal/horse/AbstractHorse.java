// Stand-in for Minecraft's AbstractHorse (host not available here): a rideable mob with tame, owner and saddle state, saved and loaded as entity data (Tame, Owner, SaddleItem); a saddled horse's rider steers it.
package net.minecraft.world.entity.animal.horse;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends PathfinderMob {
    private boolean tamed;
    private boolean saddled;
    private UUID owner;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createBaseHorseAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 53.0).add(Attributes.MOVEMENT_SPEED, 0.225)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    public boolean isTamed() { return tamed; }
    public boolean isSaddled() { return saddled; }
    public UUID getOwnerUUID() { return owner; }

    @Override
    public LivingEntity getControllingPassenger() {
        if (saddled && getFirstPassenger() instanceof Player player) return player;
        return super.getControllingPassenger();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Tame", tamed);
        if (owner != null) tag.putUUID("Owner", owner);
        if (saddled) {
            CompoundTag saddle = new CompoundTag();
            saddle.putString("id", "minecraft:saddle");
            saddle.putInt("count", 1);
            tag.put("SaddleItem", saddle);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        tamed = tag.getBoolean("Tame");
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        // Any SaddleItem tag counts as saddled in this stub, whereas the game parses it as an item
        // stack and saddles only when that stack is a saddle.
        saddled = tag.contains("SaddleItem");
    }
}
