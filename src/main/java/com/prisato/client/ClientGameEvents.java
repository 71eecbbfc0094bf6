package com.prisato.client;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Client tick and logout hooks for design mode and the RTS screen. */
@EventBusSubscriber(modid = "prisato", value = Dist.CLIENT)
public class ClientGameEvents {

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();

        // While designing: open the deferred design menu once no screen is up, and
        // periodically show the design hint.
        if (BlueprintClient.designing() && mc.player != null) {
            if (BlueprintClient.consumeOpenDesignMenu() && mc.screen == null) {
                mc.setScreen(new DesignScreen());
            }
            if (mc.player.tickCount % 80 == 0 && mc.screen == null) {
                mc.gui.setOverlayMessage(Component.translatable("message.prisato.design_hint",
                        BlueprintClient.designName()), false);
            }
        }

        // Pending return: reopen the RTS screen once no other screen is open.
        if (RtsClient.returnPending() && mc.screen == null) {
            RtsClient.clearReturn();
            if (RtsClient.isActive()) {
                mc.setScreen(new RtsScreen());
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        RtsClient.reset();
        BlueprintClient.reset();
    }
}
