// Stand-in for Minecraft's References (host not available here): the data-fixer type names.
package net.minecraft.util.datafix.fixes;

import com.mojang.datafixers.DSL;

public final class References {
    public static final DSL.TypeReference STRUCTURE = () -> "structure";
    public static final DSL.TypeReference BLOCK_STATE = () -> "block_state";
}
