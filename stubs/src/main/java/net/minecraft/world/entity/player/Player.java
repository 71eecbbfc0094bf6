// Stand-in for Minecraft's Player (host not available here): a living entity with a profile, an inventory that is its equipment, and menus.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
        this.containerMenu = inventoryMenu;
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0f);
    }

    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    public boolean hasInfiniteMaterials() { return isCreative(); }

    public boolean hasPermissions(int level) { return false; }

    public GameProfile getGameProfile() { return gameProfile; }

    public Inventory getInventory() { return inventory; }

    @Override public Component getName() { return Component.literal(gameProfile.getName()); }

    // ---- messages and menus (the server player and the client player fill these in) ----

    public void displayClientMessage(Component message, boolean actionBar) {}

    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) { return OptionalInt.empty(); }

    public void closeContainer() { containerMenu = inventoryMenu; }

    // ---- equipment is the inventory ----

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.get(slot.ordinal() - EquipmentSlot.FEET.ordinal());
            default -> super.getItemBySlot(slot);
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.set(slot.ordinal() - EquipmentSlot.FEET.ordinal(), stack);
            default -> super.setItemSlot(slot, stack);
        }
    }

    /** Throws the stack from the eyes along the look, as an item entity that cannot be picked up for 2 seconds. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // Unlike Minecraft, the throw has no random spread or upward lift, and includeThrowerName
        // is ignored, so no thrower is recorded on the item entity.
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        item.setDeltaMovement(getLookAngle().scale(0.3));
        level().addFreshEntity(item);
        return item;
    }

    /** On death the inventory spills as item entities (no keepInventory here). */
    @Override
    public void die(DamageSource source) {
        boolean wasDead = dead;
        super.die(source);
        if (!wasDead && dead && !level().isClientSide) inventory.dropAll();
    }

    // ---- ticking ----

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Minecraft also checks here the game rules that switch off drowning, fall, fire and
        // freeze damage; this stub does not consult them.
        return super.isInvulnerableTo(source) || (isCreative() || isSpectator()) && !source.is(DamageTypes.FELL_OUT_OF_WORLD);
    }

    @Override
    public void tick() {
        noPhysics = isSpectator();
        super.tick();
        if (!level().isClientSide && !containerMenu.stillValid(this)) closeContainer();
    }

    /** Touches the entities close by (item entities are picked up this way). */
    @Override
    public void aiStep() {
        super.aiStep();
        if (getHealth() > 0 && !isSpectator() && !level().isClientSide) {
            for (Entity e : level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0), e -> !e.isRemoved())) {
                e.playerTouch(this);
            }
        }
    }
}
