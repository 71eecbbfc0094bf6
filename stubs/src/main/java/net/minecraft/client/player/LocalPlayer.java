// Stand-in for Minecraft's LocalPlayer (host not available here): the client's player, following the server's player each tick (not in any level's entity list).
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final ServerPlayer source;

    public LocalPlayer(ClientLevel level, ServerPlayer source) {
        super(level, source.blockPosition(), source.getYRot(), source.getGameProfile());
        this.source = source;
        setId(source.getId());
        sync();
    }

    /** Stand-in: takes the server player's place, rotation and age, as the game's movement packets do. */
    public void sync() {
        setPos(source.getX(), source.getY(), source.getZ());
        xo = source.xo;
        yo = source.yo;
        zo = source.zo;
        setYRot(source.getYRot());
        setXRot(source.getXRot());
        yRotO = source.yRotO;
        xRotO = source.xRotO;
        tickCount = source.tickCount;
        setDeltaMovement(source.getDeltaMovement());
        setOnGround(source.onGround());
    }

    @Override public boolean isSpectator() { return source.isSpectator(); }

    @Override public boolean isCreative() { return source.isCreative(); }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) Minecraft.getInstance().gui.setOverlayMessage(message, false);
        else System.out.println("[chat] " + message.getString());
    }

    /** Closes the menu here and tells the server, which closes its menu on its next tick. */
    @Override
    public void closeContainer() {
        int id = containerMenu.containerId;
        MinecraftServer.current().execute(() -> {
            if (source.containerMenu.containerId == id && source.containerMenu != source.inventoryMenu) source.closeContainer();
        });
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }
}
