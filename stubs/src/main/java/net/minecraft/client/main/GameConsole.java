// Stand-in helper of the game's console (host not available here): boots the host with the mod, runs console lines and returns what they printed.
package net.minecraft.client.main;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

public class GameConsole {
    /** Console lines the client stand-in adds (screen, click, drag, scroll, key, type): first word -> handler of the rest. */
    public static final Map<String, Consumer<String[]>> CLIENT_LINES = new HashMap<>();
    /** Stand-in hook for the client stand-in: the client tick's own work (the open screen's tick), between the tick events. */
    public static Runnable clientTick = () -> {};
    /** Stand-in hook for the client stand-in: a frame (world render stages, the open screen drawn), after the client tick. */
    public static Runnable clientFrame = () -> {};

    /** The world the console plays now: a new boot leaves it first, as the game logs out of a world it leaves. */
    private static GameConsole current;

    private final MinecraftServer server;
    private final Commands commands;
    private ServerPlayer player;
    private final String bootLog;
    private boolean finished;

    private GameConsole(MinecraftServer server, Commands commands, ServerPlayer player, String bootLog) {
        this.server = server;
        this.commands = commands;
        this.player = player;
        this.bootLog = bootLog;
    }

    /** Loads the mods (once per JVM), makes a new world and its commands, and logs in Dev. */
    public static GameConsole boot() {
        Object[] made = new Object[3];
        String log = capture(() -> {
            if (current != null && !current.finished) current.server.getPlayerList().remove(current.player());
            ModLoader.load();
            PacketDistributor.CLIENT_TASKS.clear(); // nothing left over from an earlier world
            MinecraftServer server = new MinecraftServer();
            made[0] = server;
            made[1] = new Commands();
            made[2] = server.login("Dev");
            Minecraft.start(server, (ServerPlayer) made[2]);
        });
        return current = new GameConsole((MinecraftServer) made[0], (Commands) made[1], (ServerPlayer) made[2], log);
    }

    public MinecraftServer server() {
        return server;
    }

    /** The living player: after a respawn, the new entity in the server's player list. */
    public ServerPlayer player() {
        ServerPlayer now = server.getPlayerList().getPlayer(player.getUUID());
        if (now != null) player = now;
        return player;
    }

    /** What booting printed (the login messages). */
    public String bootLog() {
        return bootLog;
    }

    public boolean finished() {
        return finished;
    }

    /** Runs one console line; returns what it printed (it prints to standard output too). */
    public String run(String line) {
        player();
        return capture(() -> {
            try {
                dispatch(line.trim());
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                System.out.println("[error] bad console line: " + e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                System.out.println("[error] " + e);
            }
        });
    }

    private static String capture(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                copy.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                out.write(b, off, len);
                copy.write(b, off, len);
            }
        }, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.out.flush();
            System.setOut(out);
        }
        return copy.toString(StandardCharsets.UTF_8);
    }

    private void dispatch(String line) {
        if (line.isEmpty() || line.startsWith("#")) return;
        if (line.startsWith("/")) {
            commands.performPrefixedCommand(new CommandSourceStack(player), line);
            return;
        }
        String[] w = line.split("\\s+");
        String[] args = Arrays.copyOfRange(w, 1, w.length);
        switch (w[0]) {
            case "tick" -> {
                for (int i = args.length > 0 ? Integer.parseInt(args[0]) : 1; i > 0; i--) tick();
            }
            case "look" -> look(point(args, 0));
            case "slot" -> player.getInventory().selected = Integer.parseInt(args[0]);
            case "use" -> use(pos(args, 0), args.length > 3 ? Direction.valueOf(args[3].toUpperCase(Locale.ROOT)) : Direction.UP);
            case "break" -> System.out.println("[break] " + player.gameMode.destroyBlock(pos(args, 0)));
            case "blocks" -> blocks(pos(args, 0), pos(args, 3));
            case "entities" -> entities(args.length > 0 ? Double.parseDouble(args[0]) : 64);
            case "inv" -> inventory();
            case "config" -> config(args[0], String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
            case "quit" -> {
                NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
                server.getPlayerList().remove(player);
                finished = true;
            }
            default -> {
                Consumer<String[]> client = CLIENT_LINES.get(w[0]);
                if (client == null) throw new IllegalArgumentException("Unknown console line: " + w[0]);
                client.accept(args);
            }
        }
    }

    /** One game tick: the server tick, then the client tick (its received packets, tick events and screen). */
    public void tick() {
        server.tickServer();
        PacketDistributor.runClientTasks();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        clientTick.run();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        clientFrame.run();
    }

    private static BlockPos pos(String[] a, int at) {
        return new BlockPos(Integer.parseInt(a[at]), Integer.parseInt(a[at + 1]), Integer.parseInt(a[at + 2]));
    }

    /** A point; a whole number names a block, so it stands for that block's centre. */
    private static Vec3 point(String[] a, int at) {
        double[] v = new double[3];
        for (int i = 0; i < 3; i++) v[i] = a[at + i].matches("-?\\d+") ? Integer.parseInt(a[at + i]) + 0.5 : Double.parseDouble(a[at + i]);
        return new Vec3(v[0], v[1], v[2]);
    }

    private void look(Vec3 target) {
        Vec3 d = target.subtract(player.getEyePosition());
        float yRot = (float) (Math.toDegrees(Math.atan2(d.z, d.x)) - 90);
        player.setYRot(yRot);
        player.yHeadRot = yRot;
        player.setXRot((float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
    }

    /** Right-click on a block face with the held item, the player looking at it. */
    private void use(BlockPos pos, Direction face) {
        Vec3 hit = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        look(hit);
        ItemStack stack = player.getMainHandItem();
        System.out.println("[use] " + player.gameMode.useItemOn(player, player.serverLevel(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(hit, face, pos, false)));
    }

    private void blocks(BlockPos a, BlockPos b) {
        ServerLevel level = player.serverLevel();
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(a, b)) {
            BlockState state = level.getBlockState(p);
            if (state == level.naturalState(p)) continue;
            n++;
            System.out.println(p.getX() + " " + p.getY() + " " + p.getZ() + " " + state);
        }
        System.out.println(n + " changed cells");
    }

    private void entities(double radius) {
        List<Entity> found = new ArrayList<>(player.serverLevel().getEntitiesOfClass(Entity.class, player.getBoundingBox().inflate(radius)));
        found.sort(Comparator.comparingInt(Entity::getId));
        for (Entity e : found) {
            System.out.printf("#%d %s %.2f %.2f %.2f%s%n", e.getId(), BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()),
                    e.getX(), e.getY(), e.getZ(), e instanceof LivingEntity l ? String.format(" health %.1f", l.getHealth()) : "");
        }
    }

    private void inventory() {
        Inventory inv = player.getInventory();
        System.out.println("selected slot " + inv.selected);
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty()) System.out.println("slot " + i + ": " + stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()));
        }
    }

    private void config(String key, String value) {
        for (ModContainer mod : ModLoader.getMods()) {
            for (ModConfig config : mod.getConfigs()) {
                if (config.getSpec().setByPath(key, value)) {
                    System.out.println("[config] " + mod.getModId() + " " + key + " = " + value);
                    return;
                }
            }
        }
        throw new IllegalArgumentException("No config value " + key + " takes '" + value + "'");
    }
}
