// Stand-in for Minecraft's CreativeModeTab (host not available here): a registered tab; its builder takes a title, an icon and display items and keeps none of them (no creative inventory is drawn).
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    CreativeModeTab(Builder b) {
    }

    public static Builder builder() { return new Builder(); }

    public static class ItemDisplayParameters {}

    public interface Output {
        void accept(ItemStack stack);

        default void accept(ItemLike item) { accept(new ItemStack(item)); }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public static class Builder {
        public Builder title(Component title) { return this; }
        public Builder icon(Supplier<ItemStack> icon) { return this; }
        public Builder displayItems(DisplayItemsGenerator items) { return this; }
        public CreativeModeTab build() { return new CreativeModeTab(this); }
    }
}
