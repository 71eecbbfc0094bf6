// Stand-in for Minecraft's NbtUtils (host not available here): block states to and from {Name, Properties} compounds.
package net.minecraft.nbt;

import java.util.Map;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        // A Name that is not a valid resource location gives air here; the game parses it strictly
        // and throws.
        ResourceLocation id = tag.contains("Name", Tag.TAG_STRING) ? ResourceLocation.tryParse(tag.getString("Name")) : null;
        Optional<Holder.Reference<Block>> holder = id == null ? Optional.empty()
                : blocks.get(ResourceKey.create(Registries.BLOCK, id));
        if (holder.isEmpty()) return Blocks.AIR.defaultBlockState();
        Block block = holder.get().value();
        BlockState state = block.defaultBlockState();
        CompoundTag props = tag.getCompound("Properties");
        for (String key : props.getAllKeys()) {
            Property<?> property = block.getStateDefinition().getProperty(key);
            if (property != null) state = withValue(state, property, props.getString(key));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        Optional<T> v = property.getValue(value);
        // An unreadable property value is skipped silently here; the game logs a warning before
        // keeping the state.
        return v.isPresent() ? state.setValue(property, v.get()) : state;
    }

    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        Map<Property<?>, Comparable<?>> values = state.getValues();
        if (!values.isEmpty()) {
            CompoundTag props = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet())
                props.putString(e.getKey().getName(), name(e.getKey(), e.getValue()));
            tag.put("Properties", props);
        }
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }
}
