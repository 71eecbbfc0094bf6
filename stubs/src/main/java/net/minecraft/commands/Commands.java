// Stand-in for Minecraft's Commands (host not available here): the dispatcher with the host's setblock, fill, give, summon, tp and gamemode, then the mods' commands.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Locale;
import java.util.function.UnaryOperator;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        // Coordinates here are plain integers without the game's ~ and ^ forms, and player
        // arguments are plain names (give also takes @s) rather than the game's entity selectors.
        dispatcher.register(literal("setblock").requires(s -> s.hasPermission(2))
                .then(xyz("", z -> z.then(argument("block", StringArgumentType.word()).executes(c -> {
                    BlockPos pos = pos(c, "");
                    // Always reports success, where the game's setblock fails when the block
                    // already has that state.
                    c.getSource().getLevel().setBlock(pos, blockState(c), 3);
                    return feedback(c, "Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ());
                })))));
        dispatcher.register(literal("fill").requires(s -> s.hasPermission(2))
                .then(xyz("1", z1 -> z1.then(xyz("2", z2 -> z2.then(argument("block", StringArgumentType.word())
                        .executes(Commands::fill)))))));
        dispatcher.register(literal("give").requires(s -> s.hasPermission(2))
                .then(argument("player", StringArgumentType.word()).then(argument("item", StringArgumentType.word())
                        .executes(c -> give(c, 1))
                        .then(argument("count", IntegerArgumentType.integer(1, 6400))
                                .executes(c -> give(c, IntegerArgumentType.getInteger(c, "count")))))));
        dispatcher.register(literal("summon").requires(s -> s.hasPermission(2))
                .then(argument("entity", StringArgumentType.word()).then(xyz("", z -> z.executes(c -> {
                    BlockPos pos = pos(c, "");
                    Entity entity = lookup(BuiltInRegistries.ENTITY_TYPE, c, "entity").create(c.getSource().getLevel());
                    if (entity == null) throw new CommandSyntaxException("Unable to summon entity");
                    entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
                    c.getSource().getLevel().addFreshEntity(entity);
                    return feedback(c, "Summoned new " + BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType())
                            + " (id " + entity.getId() + ")");
                })))));
        dispatcher.register(literal("tp").requires(s -> s.hasPermission(2)).then(xyz("", z -> z.executes(c -> {
            BlockPos pos = pos(c, "");
            ServerPlayer player = c.getSource().getPlayerOrException();
            player.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
            return feedback(c, "Teleported " + player.getName().getString() + " to " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ());
        }))));
        // Sets only the running player's mode; the game's gamemode also takes an optional target.
        dispatcher.register(literal("gamemode").requires(s -> s.hasPermission(2))
                .then(argument("gamemode", StringArgumentType.word()).executes(c -> {
                    String name = StringArgumentType.getString(c, "gamemode");
                    GameType type;
                    try {
                        type = GameType.valueOf(name.toUpperCase(Locale.ROOT));
                    } catch (IllegalArgumentException e) {
                        throw new CommandSyntaxException("Unknown game mode '" + name + "'");
                    }
                    c.getSource().getPlayerOrException().setGameMode(type);
                    return feedback(c, "Set own game mode to " + name);
                })));
        dispatcher.register(literal("deop").requires(s -> s.hasPermission(3))
                .then(argument("player", StringArgumentType.word()).executes(c -> {
                    ServerPlayer player = c.getSource().getServer().getPlayerList().getPlayerByName(StringArgumentType.getString(c, "player"));
                    if (player == null) throw new CommandSyntaxException("No player was found");
                    c.getSource().getServer().getPlayerList().deop(player.getGameProfile());
                    return feedback(c, "Made " + player.getName().getString() + " no longer a server operator");
                })));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs a command line with or without its leading slash; failures go to the source as in the game. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
        }
    }

    private static int fill(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        BlockPos a = pos(c, "1");
        BlockPos b = pos(c, "2");
        long count = (long) (Math.abs(a.getX() - b.getX()) + 1) * (Math.abs(a.getY() - b.getY()) + 1) * (Math.abs(a.getZ() - b.getZ()) + 1);
        if (count > 32768) throw new CommandSyntaxException("Too many blocks in the specified area (maximum 32768, specified " + count + ")");
        BlockState state = blockState(c);
        ServerLevel level = c.getSource().getLevel();
        for (BlockPos p : BlockPos.betweenClosed(a, b)) level.setBlock(p.immutable(), state, 3);
        // count is the box's whole volume, where the game counts only the blocks whose state
        // actually changed.
        return feedback(c, "Successfully filled " + count + " block(s)");
    }

    private static int give(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        String name = StringArgumentType.getString(c, "player");
        ServerPlayer player = name.equals("@s") ? c.getSource().getPlayerOrException()
                : c.getSource().getServer().getPlayerList().getPlayerByName(name);
        if (player == null) throw new CommandSyntaxException("No player was found");
        Item item = lookup(BuiltInRegistries.ITEM, c, "item");
        for (int left = count; left > 0; ) {
            ItemStack stack = item.getDefaultInstance();
            stack.setCount(Math.min(left, stack.getMaxStackSize()));
            left -= stack.getCount();
            if (!player.getInventory().add(stack)) player.drop(stack, false);
        }
        return feedback(c, "Gave " + count + " [" + BuiltInRegistries.ITEM.getKey(item) + "] to " + player.getName().getString());
    }

    /** Arguments x, y, z (with the suffix) in a chain; {@code atZ} completes the z node. */
    private static RequiredArgumentBuilder<CommandSourceStack, Integer> xyz(String suffix,
            UnaryOperator<RequiredArgumentBuilder<CommandSourceStack, Integer>> atZ) {
        return argument("x" + suffix, IntegerArgumentType.integer()).then(argument("y" + suffix, IntegerArgumentType.integer())
                .then(atZ.apply(argument("z" + suffix, IntegerArgumentType.integer()))));
    }

    private static BlockPos pos(CommandContext<CommandSourceStack> c, String suffix) {
        return new BlockPos(IntegerArgumentType.getInteger(c, "x" + suffix), IntegerArgumentType.getInteger(c, "y" + suffix),
                IntegerArgumentType.getInteger(c, "z" + suffix));
    }

    /** The block argument: an id with optional properties, {@code minecraft:wheat[age=7]}. */
    private static BlockState blockState(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        String arg = StringArgumentType.getString(c, "block");
        int open = arg.indexOf('[');
        BlockState state = lookup(BuiltInRegistries.BLOCK, open < 0 ? arg : arg.substring(0, open), "block").defaultBlockState();
        if (open < 0) return state;
        for (String pair : arg.substring(open + 1, arg.length() - (arg.endsWith("]") ? 1 : 0)).split(",")) {
            String[] kv = pair.split("=", 2);
            Property<?> property = state.getBlock().getStateDefinition().getProperty(kv[0].trim());
            if (property == null || kv.length < 2) throw new CommandSyntaxException("Unknown block property '" + pair + "'");
            state = with(state, property, kv[1].trim());
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) throws CommandSyntaxException {
        T v = property.getValue(value).orElse(null);
        if (v == null) throw new CommandSyntaxException("Bad value '" + value + "' for property " + property.getName());
        return state.setValue(property, v);
    }

    private static <T> T lookup(Registry<T> registry, CommandContext<CommandSourceStack> c, String arg) throws CommandSyntaxException {
        return lookup(registry, StringArgumentType.getString(c, arg), arg);
    }

    private static <T> T lookup(Registry<T> registry, String id, String arg) throws CommandSyntaxException {
        ResourceLocation key = ResourceLocation.tryParse(id);
        T value = key == null ? null : registry.getOptional(key).orElse(null);
        if (value == null) throw new CommandSyntaxException("Unknown " + arg + " '" + id + "'");
        return value;
    }

    private static int feedback(CommandContext<CommandSourceStack> c, String message) {
        c.getSource().sendSuccess(() -> Component.literal(message), true);
        return 1;
    }
}
