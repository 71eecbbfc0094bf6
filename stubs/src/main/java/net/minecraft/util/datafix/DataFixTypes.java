// Stand-in for Minecraft's DataFixTypes (host not available here): the kinds of saved data; fixing them is a pass-through.
package net.minecraft.util.datafix;

import com.mojang.datafixers.DataFixer;
import com.mojang.serialization.Dynamic;
import net.minecraft.SharedConstants;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.datafix.fixes.References;

public enum DataFixTypes {
    STRUCTURE;

    public CompoundTag updateToCurrentVersion(DataFixer fixer, CompoundTag tag, int version) {
        Dynamic<Tag> out = fixer.update(References.STRUCTURE, new Dynamic<>(NbtOps.INSTANCE, tag), version,
                SharedConstants.getCurrentVersion().getDataVersion().getVersion());
        return (CompoundTag) out.getValue();
    }
}
