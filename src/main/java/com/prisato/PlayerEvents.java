package com.prisato;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Gives every player one Command Table on their first join (configurable in the common config).
 */
@EventBusSubscriber(modid = PrisaTo.MODID)
public class PlayerEvents {

	private static final String GIVEN_KEY = "prisato_starter_table";

	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player) || !Config.GIVE_STARTER_TABLE.get()) {
			return;
		}
		CompoundTag data = player.getPersistentData();
		if (data.getBoolean(GIVEN_KEY)) {
			return;
		}
		data.putBoolean(GIVEN_KEY, true);
		ItemStack table = new ItemStack(ModRegistry.COMMAND_TABLE_ITEM.get());
		if (!player.getInventory().add(table)) {
			player.drop(table, false);
		}
		player.displayClientMessage(Component.translatable("message.prisato.starter_table"), false);
	}

	/** Carry the flag over to the cloned player, so the starter table is not given again. */
	@SubscribeEvent
	public static void onClone(PlayerEvent.Clone event) {
		if (event.getOriginal().getPersistentData().getBoolean(GIVEN_KEY)) {
			event.getEntity().getPersistentData().putBoolean(GIVEN_KEY, true);
		}
	}
}
