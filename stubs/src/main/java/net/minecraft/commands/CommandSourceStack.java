// Stand-in for Minecraft's CommandSourceStack (host not available here): a player running a command; feedback prints with a prefix.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;

    public CommandSourceStack(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public ServerLevel getLevel() {
        return player.serverLevel();
    }

    public MinecraftServer getServer() {
        return player.serverLevel().getServer();
    }

    public boolean hasPermission(int level) {
        return player.hasPermissions(level);
    }

    /**
     * Prints to standard output and ignores allowLogging, where the game sends the message to the
     * source and may relay it to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        System.out.println("[command] " + message.get().getString());
    }

    public void sendFailure(Component message) {
        System.out.println("[error] " + message.getString());
    }
}
