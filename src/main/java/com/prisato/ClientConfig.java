package com.prisato;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client-only settings (not synced with a server).
 */
public class ClientConfig {

	private static final ModConfigSpec.Builder B = new ModConfigSpec.Builder();

	public static final ModConfigSpec.DoubleValue CAMERA_SPEED = B
			.comment("How fast the RTS camera pans. 1.0 is the default.")
			.defineInRange("cameraSpeed", 1.0, 0.25, 4.0);

	/** The 9 items the player pinned to the Build hotbar in RTS mode (registry ids, "" = unset). */
	public static final ModConfigSpec.ConfigValue<List<? extends String>> HOTBAR = B
			.comment("The 9 items pinned to the Build hotbar in RTS mode (item ids, empty = unset).")
			.defineListAllowEmpty("buildHotbar", List.of(),
					() -> "", o -> o instanceof String);

	public static final ModConfigSpec SPEC = B.build();
}
