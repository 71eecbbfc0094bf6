// Stand-in for Minecraft's ServerPlayer (host not available here): the server's player; messages print with a prefix, menus are built here and handed to a client hook.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.Unpooled;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    /** Stand-in: where chat and action-bar lines go (the console prints them; the client may route them to its gui). */
    public interface MessageSink {
        void show(ServerPlayer player, Component message, boolean actionBar);
    }

    /** Stand-in: the client side learns here that the server opened a menu (with the extra data written for it) or closed it. */
    public interface MenuHook {
        void opened(ServerPlayer player, AbstractContainerMenu menu, Component title, RegistryFriendlyByteBuf extraData);

        void closed(ServerPlayer player);
    }

    public static MessageSink messages = (player, message, actionBar) ->
            System.out.println((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    public static MenuHook menuHook;

    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), 0f, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    @Override public MinecraftServer getServer() { return server; }

    @Override public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }

    @Override public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }

    public boolean setGameMode(GameType mode) { return gameMode.changeGameMode(mode); }

    @Override public boolean hasPermissions(int level) { return server.getProfilePermissions(getGameProfile()) >= level; }

    // ---- messages ----

    @Override public void displayClientMessage(Component message, boolean actionBar) { messages.show(this, message, actionBar); }

    /** A sound only this player hears; nothing is played here, the console prints it. */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) { System.out.println("[sound] " + sound.getLocation()); }

    // ---- menus ----

    /** Builds the server menu, writes the extra data the client menu is made from, and makes it the open menu. */
    @Override
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        extraData.accept(buf);
        containerMenu = menu;
        if (menuHook != null) menuHook.opened(this, menu, provider.getDisplayName(), buf);
        return OptionalInt.of(containerCounter);
    }

    /** The server closes the menu: the client is told (hook), then the menu goes. */
    @Override
    public void closeContainer() {
        if (containerMenu != inventoryMenu && menuHook != null) menuHook.closed(this);
        doCloseContainer();
    }

    /** The menu goes without telling the client (what the server does when the client closed it). */
    public void doCloseContainer() {
        if (containerMenu != inventoryMenu) containerMenu.removed(this);
        super.closeContainer();
    }

    // ---- moving between levels ----

    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        ServerLevel from = serverLevel();
        if (target != from) {
            from.removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
            setLevel(target);
            target.addDuringTeleport(this);
        }
        moveTo(x, y, z, yRot, xRot);
        fallDistance = 0;
        if (target != from) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.dimension(), target.dimension()));
        }
        return true;
    }

    /** The console has no death screen: a dead player respawns once the death animation is over. */
    @Override
    protected void tickDeath() {
        if (++deathTime >= 20 && !isRemoved()) server.getPlayerList().respawn(this, false, RemovalReason.KILLED);
    }

    /** Stand-in of the part of restoreFrom the game does on respawn: without keepInventory only the profile stays. */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        if (keepEverything) {
            for (int i = 0; i < old.getInventory().getContainerSize(); i++) getInventory().setItem(i, old.getInventory().getItem(i).copy());
            getInventory().selected = old.getInventory().selected;
        }
        gameMode.changeGameMode(old.gameMode.getGameModeForPlayer());
    }
}
