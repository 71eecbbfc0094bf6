/*
 * Registers the /prisato command tree and runs each subcommand against the caller's own workers.
 * Every branch except design is gated on permission level 2. Move, queue, stop and status all
 * gather workers through workersOf, a box search around the player filtered by owner UUID. They
 * then hand the workers to WorkerCommands.move, clear their orders, or summarize their idle and
 * failure state. Each handler returns a count that becomes the command's result, with 0 on
 * failure.
 */
package com.prisato;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.prisato.blueprint.DesignWorld;
import com.prisato.entity.WorkerCommands;
import com.prisato.entity.WorkerEntity;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Worker commands. "design" is for everyone, the rest only for ops.
 */
@EventBusSubscriber(modid = PrisaTo.MODID)
public class ModCommands {

	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent event) {
		// Level 2 is the standard operator level for commands; the design branch never calls
		// requires, so it stays open to all players.
		Predicate<CommandSourceStack> op = src -> src.hasPermission(2);
		event.getDispatcher().register(Commands.literal("prisato")
				// Everyone: design blueprints in the flat design world.
				.then(Commands.literal("design")
						.executes(ctx -> design(ctx.getSource())))

				.then(Commands.literal("move")
						.requires(op)
						.executes(ctx -> move(ctx.getSource(), false)))
				.then(Commands.literal("queue")
						.requires(op)
						.executes(ctx -> move(ctx.getSource(), true)))
				.then(Commands.literal("stop")
						.requires(op)
						.executes(ctx -> stop(ctx.getSource())))
				.then(Commands.literal("status")
						.requires(op)
						.executes(ctx -> status(ctx.getSource()))));
	}

	/** Reopens the blueprint design menu, if the player is designing. */
	private static int design(CommandSourceStack src) throws CommandSyntaxException {
		if (!DesignWorld.reopenMenu(src.getPlayerOrException())) {
			src.sendFailure(net.minecraft.network.chat.Component.translatable("message.prisato.not_designing"));
			return 0;
		}
		return 1;
	}

	/** The caster's own workers within 256 blocks. */
	private static java.util.List<WorkerEntity> workersOf(ServerPlayer player) {
		// The search box is grown 256 blocks in each direction from the player's bounding box, so
		// its corners reach farther than 256; wrapping the result in a new ArrayList gives callers
		// a list they own.
		return new java.util.ArrayList<>(player.serverLevel().getEntitiesOfClass(WorkerEntity.class,
				player.getBoundingBox().inflate(256), w -> w.isOwnedBy(player.getUUID())));
	}

	private static int move(CommandSourceStack src, boolean queue) throws CommandSyntaxException {
		ServerPlayer player = src.getPlayerOrException();
		// Ray of 128 blocks from the eyes with fluids not counted as hits, so looking at water
		// targets the block beneath it.
		HitResult hit = player.pick(128, 1f, false);
		if (hit.getType() != HitResult.Type.BLOCK) {
			src.sendFailure(net.minecraft.network.chat.Component.literal("Look at a block within 128 blocks."));
			return 0;
		}
		// The order goes to the space above the hit block so workers stand on it: looking at a
		// block at y 64 sends them to y 65.
		BlockPos target = ((BlockHitResult) hit).getBlockPos().above();
		List<WorkerEntity> workers = workersOf(player);
		if (workers.isEmpty()) {
			src.sendFailure(net.minecraft.network.chat.Component.literal("You have no workers nearby. Use a Command Table's Spawn Worker button."));
			return 0;
		}
		WorkerCommands.move(player.serverLevel(), workers, target, queue);
		// Held in a local so the sendSuccess lambda captures a fixed count.
		int n = workers.size();
		src.sendSuccess(() -> net.minecraft.network.chat.Component
				.literal((queue ? "Queued move for " : "Moving ") + n + " workers."), false);
		return n;
	}

	private static int stop(CommandSourceStack src) throws CommandSyntaxException {
		List<WorkerEntity> workers = workersOf(src.getPlayerOrException());
		workers.forEach(WorkerEntity::clearOrders);
		int n = workers.size();
		src.sendSuccess(() -> net.minecraft.network.chat.Component.literal("Stopped " + n + " workers."), false);
		return n;
	}

	/** Diagnostics: counts and the reasons workers give when they cannot progress. */
	private static int status(CommandSourceStack src) throws CommandSyntaxException {
		List<WorkerEntity> workers = workersOf(src.getPlayerOrException());
		long idle = workers.stream().filter(WorkerEntity::isIdle).count();
		long failing = workers.stream().filter(w -> w.lastFailureReason() != null).count();
		// The null filter is needed here too, because groupingBy throws on a null key; three
		// workers sharing one reason and one worker with another give a detail like " | 3x A, 1x
		// B".
		java.util.Map<String, Long> reasons = workers.stream()
				.filter(w -> w.lastFailureReason() != null)
				.collect(java.util.stream.Collectors.groupingBy(WorkerEntity::lastFailureReason,
						java.util.stream.Collectors.counting()));
		String detail = reasons.isEmpty() ? ""
				: " | " + reasons.entrySet().stream()
						.map(e -> e.getValue() + "x " + e.getKey())
						.collect(java.util.stream.Collectors.joining(", "));
		src.sendSuccess(() -> net.minecraft.network.chat.Component.literal(
				workers.size() + " workers, " + idle + " idle, " + failing + " failed" + detail), false);
		return workers.size();
	}
}
