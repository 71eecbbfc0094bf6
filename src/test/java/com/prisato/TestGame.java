package com.prisato;

import com.prisato.block.CommandTableBlockEntity;

import java.util.function.BooleanSupplier;

import net.minecraft.client.main.GameConsole;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** The game booted with the mod, driven as the player and the client drive it. */
public final class TestGame {

    public final GameConsole console = GameConsole.boot();

    /** Runs console lines; returns what they printed. */
    public String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(console.run(line));
        return out.toString();
    }

    public ServerPlayer player() {
        return console.player();
    }

    public ServerLevel level() {
        return player().serverLevel();
    }

    /** Places the starter Command Table on the ground at x, z as the player does, and returns it. */
    public CommandTableBlockEntity table(int x, int z) {
        run("slot 0", "use " + x + " 63 " + z + " UP");
        return (CommandTableBlockEntity) level().getBlockEntity(new BlockPos(x, 64, z));
    }

    /** Sends a payload as the client does and lets the server handle it. */
    public void send(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
        console.tick();
    }

    /** Ticks until done holds, at most max ticks; returns whether it held. */
    public boolean tickUntil(BooleanSupplier done, int max) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) console.tick();
        return done.getAsBoolean();
    }
}
