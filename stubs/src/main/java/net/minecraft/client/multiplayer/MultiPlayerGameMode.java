// Stand-in for Minecraft's MultiPlayerGameMode (host not available here): menu clicks go to the server's open menu, handled on its next tick as the packets are.
package net.minecraft.client.multiplayer;

import java.util.function.BiConsumer;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    private final MinecraftServer server;
    private final Supplier<ServerPlayer> player;

    public MultiPlayerGameMode(MinecraftServer server, Supplier<ServerPlayer> player) {
        this.server = server;
        this.player = player;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        toMenu(containerId, (sp, menu) -> {
            if (menu.clickMenuButton(sp, buttonId)) menu.broadcastChanges();
        });
    }

    /**
     * The game applies the click to the client's menu at once and also sends it to the server;
     * this stub leaves the client's menu alone and only queues the click for the server's menu.
     */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player clicker) {
        toMenu(containerId, (sp, menu) -> {
            if (slotId < -1 && slotId != AbstractContainerMenu.SLOT_CLICKED_OUTSIDE || slotId >= menu.slots.size()) return;
            menu.clicked(slotId, button, type, sp);
            menu.broadcastChanges();
        });
    }

    private void toMenu(int containerId, BiConsumer<ServerPlayer, AbstractContainerMenu> action) {
        server.execute(() -> {
            ServerPlayer sp = player.get();
            AbstractContainerMenu menu = sp.containerMenu;
            if (menu.containerId == containerId && !sp.isSpectator() && menu.stillValid(sp)) action.accept(sp, menu);
        });
    }
}
