/*
 * Registers client-only visuals: the command table menu is given CommandTableScreen as its screen,
 * and the worker entity type is drawn by WorkerRenderer.
 */
package com.prisato.client;

import com.prisato.ModRegistry;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@EventBusSubscriber(modid = "prisato", value = Dist.CLIENT)
public class ClientSetup {

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // The constructor reference receives the menu, player inventory and title whenever that
        // menu opens on the client.
        event.register(ModRegistry.COMMAND_TABLE_MENU.get(), CommandTableScreen::new);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModRegistry.WORKER.get(), WorkerRenderer::new);
    }
}
