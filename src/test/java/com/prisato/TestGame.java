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

    /**
     * Static so that the next TestGame can end the previous world's session.
     */
    private static GameConsole last;
    /**
     * Every TestGame boots its own game when it is constructed.
     */
    public final GameConsole console = start();

    /** The previous world's player quits first (as leaving a world does), so no session of it leaks into this one. */
    private static GameConsole start() {
        // Skipped if that console already finished, so a finished session is never quit a second
        // time.
        if (last != null && !last.finished()) last.run("quit");
        return last = GameConsole.boot();
    }

    /** Runs console lines; returns what they printed. */
    public String run(String... lines) {
        StringBuilder out = new StringBuilder();
        // Outputs are joined with no separator between lines.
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
        // Hotbar slot 0 holds the first-login table. Using the top face of the block at y 63 puts
        // the table at y 64.
        run("slot 0", "use " + x + " 63 " + z + " UP");
        return (CommandTableBlockEntity) level().getBlockEntity(new BlockPos(x, 64, z));
    }

    /** Sends a payload as the client does and lets the server handle it. */
    public void send(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
        // One tick lets the server handle the payload before the caller checks anything.
        console.tick();
    }

    /**
     * Where to click what the open screen drew with this label (exact, else its start; "screen" lines) or item id
     * (ending ":id"), the last one drawn: a button's or edit box's middle, an item's, or a bit into a text.
     */
    public String spot(String what) {
        String[] lines = run("screen").split("\n");
        // Pass 0 wants an exact quoted label or an item id ending ":what". Pass 1 accepts a label
        // that only starts with it. Tooltip lines never match.
        for (int pass = 0; pass < 2; pass++) {
            String hit = null;
            for (String l : lines) {
                l = l.trim();
                // No break here: the last matching line wins.
                if (!l.startsWith("tooltip") && (pass == 0 ? l.contains("\"" + what + "\"") || l.endsWith(":" + what)
                        : l.contains("\"" + what))) hit = l;
            }
            if (hit == null) continue;
            String[] w = hit.split(" ");
            // A screen line reads "kind x,y [WxH] ...".
            String[] xy = w[1].split(",");
            int x = Integer.parseInt(xy[0]), y = Integer.parseInt(xy[1]);
            // Item icons are 16 pixels, so +8 is their middle.
            if (w[0].equals("item")) return (x + 8) + " " + (y + 8);
            if (!w[0].equals("button") && !w[0].equals("editbox")) return (x + 2) + " " + (y + 3);
            String[] size = w[2].split("x");
            // For example, a 40x20 button at 10,20 is clicked at 30 30.
            return (x + Integer.parseInt(size[0]) / 2) + " " + (y + Integer.parseInt(size[1]) / 2);
        }
        throw new AssertionError("not on screen: " + what + "\n" + String.join("\n", lines));
    }

    /** Clicks what the open screen shows (see spot; mods: "right", "shift"...), then ticks once. */
    public String click(String what, String... mods) {
        // With no mods, the line ends in a space before "tick".
        return run("click " + spot(what) + " " + String.join(" ", mods), "tick");
    }

    /** Ticks until done holds, at most max ticks; returns whether it held. */
    public boolean tickUntil(BooleanSupplier done, int max) {
        // The condition is checked before each tick. The result comes from a final check, so it
        // can hold right after the last tick.
        for (int i = 0; i < max && !done.getAsBoolean(); i++) console.tick();
        return done.getAsBoolean();
    }
}
