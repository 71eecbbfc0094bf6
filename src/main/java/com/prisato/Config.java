/*
 * Declares every server setting of the mod on one shared ModConfigSpec builder and freezes them
 * into SPEC. Static initializers run top to bottom, so each define call registers its key with B
 * before B.build() runs in the last field. The returned IntValue and BooleanValue handles are what
 * the rest of the program reads at runtime. The string passed to define is the key written in the
 * config file, so renaming it drops the stored value, while renaming the Java field does not. Each
 * defineInRange fixes the lowest and highest value the file may hold, and its second argument is
 * the default.
 */
package com.prisato;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {

	/**
	 * Shared builder: every field below appends its setting to it in declaration order, so the
	 * order of fields here is the order of keys in the built spec.
	 */
	private static final ModConfigSpec.Builder B = new ModConfigSpec.Builder();

	public static final ModConfigSpec.IntValue MAX_WORKERS_CAP = B
			.comment("Hard cap on how many workers one Command Table may keep alive.",
					"Players cannot raise the in-game setting above this. Protects server performance.")
			.defineInRange("maxWorkersPerTable", 50, 1, 500);

	/**
	 * Defined independently of MAX_WORKERS_CAP: both accept 1 to 500, so nothing in this spec
	 * keeps the default at or below the cap, for example a default of 80 with a cap of 50.
	 */
	public static final ModConfigSpec.IntValue DEFAULT_MAX_WORKERS = B
			.comment("Max-workers value a freshly placed table starts with.")
			.defineInRange("defaultMaxWorkers", 10, 1, 500);

	/**
	 * Zero is in range, so a server may let players choose an immediate respawn; the upper bound
	 * of 3600 seconds is one hour.
	 */
	public static final ModConfigSpec.IntValue MIN_RESPAWN_SECONDS = B
			.comment("Lowest respawn delay (seconds) a player may choose.")
			.defineInRange("minRespawnSeconds", 5, 0, 3600);

	public static final ModConfigSpec.BooleanValue GIVE_STARTER_TABLE = B
			.comment("Give every player one Command Table the first time they join a world.")
			.define("giveStarterTable", true);

	public static final ModConfigSpec.BooleanValue PATH_BREAKING = B
			.comment("Workers may break blocks (see tag prisato:path_breakable) to reach an order: hills, trees.")
			.define("workerPathBreaking", true);

	public static final ModConfigSpec.BooleanValue PATH_PLACING = B
			.comment("Workers may place temporary scaffold blocks to bridge gaps and build up to an order.")
			.define("workerPathPlacing", true);

	public static final ModConfigSpec.BooleanValue WATER_CLUTCH = B
			.comment("Workers survive big falls by placing (and then picking up) a water source, and may path down cliffs.")
			.define("workerWaterClutch", true);

	public static final ModConfigSpec.BooleanValue REAL_CLUTCH_WATER = B
			.comment("If true, the water clutch places a REAL water block (and picks it up again).",
					"Default false: workers show the splash and take no fall damage, but never touch the world.",
					"Real water can leave pools behind when several workers land next to each other.")
			.define("realClutchWater", false);

	/**
	 * Radius in blocks, 16 to 1024; the default of 320 is 20 chunks of 16 blocks.
	 */
	public static final ModConfigSpec.IntValue RTS_RADIUS = B
			.comment("How far from its Command Table (blocks) a player may command workers in RTS mode.",
					"The chunks the player has loaded (the view distance) are a limit too, so this is the most it can be.")
			.defineInRange("rtsRadius", 320, 16, 1024);

	/**
	 * Counted in single blocks, not chunks or columns: a 16 by 16 by 16 cube is exactly the
	 * default of 4096.
	 */
	public static final ModConfigSpec.IntValue MAX_TASK_BLOCKS = B
			.comment("Largest dig/build area (in blocks) a player may order at once.")
			.defineInRange("maxTaskBlocks", 4096, 16, 65536);

	public static final ModConfigSpec.BooleanValue WORKERS_ATTACK_PLAYERS = B
			.comment("Allow players to order workers to attack other players.")
			.define("workersAttackPlayers", false);

	public static final ModConfigSpec.IntValue MAX_BLUEPRINT_BLOCKS = B
			.comment("Largest blueprint (non-air blocks) that can be saved or built.")
			.defineInRange("maxBlueprintBlocks", 20000, 100, 200000);

	public static final ModConfigSpec.BooleanValue ALLOW_FLUID_TOOL = B
			.comment("Allow the water/lava tool: workers place or drain fluid anywhere, for free (their endless bucket).")
			.define("allowFluidTool", true);

	public static final ModConfigSpec.BooleanValue ALLOW_LAVA = B
			.comment("Allow the fluid tool to place LAVA (water and draining are always allowed when the tool is).")
			.define("allowLava", true);

	/**
	 * The default of 512 covers, for example, an 8 by 8 pool 8 blocks deep; the floor of 1 keeps
	 * the tool usable on a single block.
	 */
	public static final ModConfigSpec.IntValue MAX_FLUID_BLOCKS = B
			.comment("Largest area (blocks) the fluid tool may place or drain at once.")
			.defineInRange("maxFluidBlocks", 512, 1, 16384);

	public static final ModConfigSpec.BooleanValue ALLOW_FREE_MATERIALS = B
			.comment("Let table owners switch their colony to free materials (like creative mode) for building.")
			.define("allowFreeMaterials", true);

	public static final ModConfigSpec.BooleanValue ALLOW_BLUEPRINT_DESIGN = B
			.comment("Allow players to design blueprints in the flat creative design world.")
			.define("allowBlueprintDesign", true);

	public static final ModConfigSpec.BooleanValue ALLOW_CRYSTAL_ATTACK = B
			.comment("Allow the end-crystal attack style (costs one End Crystal each; hurts only enemies, never blocks).")
			.define("allowCrystalAttack", true);

	public static final ModConfigSpec.BooleanValue LOCK_TABLE_INVENTORY = B
			.comment("On shared servers: only the owner (or an op) may open a Command Table's inventory.")
			.define("lockTableInventory", false);

	/**
	 * Zero is allowed and means a colony cannot link any extra storage at all.
	 */
	public static final ModConfigSpec.IntValue MAX_STORAGE_CHESTS = B
			.comment("How many chests/barrels one colony may link as extra storage with the Storage tool.")
			.defineInRange("maxStorageChests", 64, 0, 1024);

	public static final ModConfigSpec.BooleanValue WORKER_BLINK = B
			.comment("A worker that cannot walk to where it has to work (or takes far too long) appears next to the spot with",
					"a puff of smoke, like a unit in an RTS. Turn off for strictly walking workers (they may get stuck more).")
			.define("workerBlink", true);

	/**
	 * Allowed from 3 to 120 seconds, so a worker always gets at least three seconds without
	 * progress before it may appear at the spot.
	 */
	public static final ModConfigSpec.IntValue BLINK_SECONDS = B
			.comment("A worker only appears at its work spot after this many seconds of making no progress toward it.",
					"Walking that is still getting closer is never interrupted.")
			.defineInRange("workerBlinkSeconds", 15, 3, 120);

	public static final ModConfigSpec.BooleanValue AUTO_CRAFT = B
			.comment("In survival, workers that are short of a building material craft it from other materials in the",
					"shared storage (planks from logs, stairs from planks, torches from coal and sticks...).")
			.define("autoCraft", true);

	public static final ModConfigSpec.BooleanValue WORKER_RECALL = B
			.comment("A worker that is lost underground and cannot find a way out is recalled to its Command Table.")
			.define("recallLostWorkers", true);

	public static final ModConfigSpec.BooleanValue ALLOW_AUTOMATION = B
			.comment("Allow automatic zones (workers keep farming, cutting trees or mining ores by themselves).")
			.define("allowAutomation", true);

	public static final ModConfigSpec.IntValue MAX_AUTO_ZONES = B
			.comment("How many automatic zones one colony may have.")
			.defineInRange("maxAutoZones", 6, 1, 64);

	/**
	 * Limits apply per zone here and per colony in MAX_AUTO_ZONES; at the defaults a colony can
	 * have 6 zones of up to 12000 blocks, 72000 blocks in total to look over.
	 */
	public static final ModConfigSpec.IntValue MAX_AUTO_ZONE_CELLS = B
			.comment("Largest automatic zone, in blocks (the zone is looked at every few seconds, so keep it modest).")
			.defineInRange("maxAutoZoneBlocks", 12000, 100, 200000);

	public static final ModConfigSpec.BooleanValue PROTECT_WORKERS = B
			.comment("On shared servers and LAN worlds: only a worker's owner (or an op) can hurt it, so friends cannot",
					"kill each other's workers by accident.")
			.define("protectWorkersFromOtherPlayers", true);

	public static final ModConfigSpec.BooleanValue AUTO_DEFEND = B
			.comment("Workers automatically fight hostile monsters that come close, even while working.")
			.define("workerAutoDefend", true);

	public static final ModConfigSpec.IntValue AUTO_DEFEND_RADIUS = B
			.comment("How close (blocks) a hostile monster must be before a worker fights it.")
			.defineInRange("workerAutoDefendRadius", 5, 1, 16);

	public static final ModConfigSpec.BooleanValue RESPECT_PROTECTIONS = B
			.comment("Before a worker breaks or places a block, ask the rest of the game (as the table's owner),",
					"so land-claim and protection mods can refuse. Turn off only if a mod misbehaves with it.")
			.define("respectProtections", true);

	public static final ModConfigSpec.BooleanValue RTS_INVULNERABLE = B
			.comment("The player cannot be hurt while in RTS mode (they stand still at the table).")
			.define("rtsInvulnerable", true);

	/**
	 * Seconds, 5 to 600; the default of 20 seconds equals 400 game ticks at 20 ticks per second.
	 */
	public static final ModConfigSpec.IntValue SCAFFOLD_SECONDS = B
			.comment("How long a scaffold block stays after nobody is standing on or near it.")
			.defineInRange("scaffoldSeconds", 20, 5, 600);

	/**
	 * Must stay the last field: anything defined on B after this line would not be part of the
	 * built spec.
	 */
	public static final ModConfigSpec SPEC = B.build();
}
