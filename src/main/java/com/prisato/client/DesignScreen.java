/*
 * Shows a column of four buttons: the first only closes, and each of the others calls
 * BlueprintClient.send with its own numeric code and two empty strings, then closes. render adds a
 * heading built from BlueprintClient.designName() above the buttons and a help line below them.
 * The game keeps running while the menu is open.
 */
package com.prisato.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Menu for the design currently being worked on: go back, save it, clear it
 * or cancel it.
 */
public class DesignScreen extends Screen {
    public DesignScreen() {
        super(Component.translatable("gui.prisato.design_title"));
    }

    @Override
    protected void init() {
        // The 204-pixel-wide buttons are centred horizontally, start a quarter of the way down and
        // are spaced 26 pixels apart, so the last one ends at height/4 + 98.
        int x = width / 2 - 102;
        int y = height / 4;
        addRenderableWidget(Button.builder(Component.translatable("gui.prisato.design_back"), b -> onClose())
                .bounds(x, y, 204, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.prisato.design_save"), b -> {
            // Each action sends its request before closing the screen.
            BlueprintClient.send(2, "", "");
            onClose();
        }).bounds(x, y + 26, 204, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.prisato.design_clear"), b -> {
            BlueprintClient.send(4, "", "");
            onClose();
        }).bounds(x, y + 52, 204, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.prisato.design_cancel"), b -> {
            BlueprintClient.send(3, "", "");
            onClose();
        }).bounds(x, y + 78, 204, 20).build());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // The heading sits 24 pixels above the first button, and the help line at height/4 + 108
        // falls just below the last button.
        g.drawCenteredString(font,
                Component.translatable("gui.prisato.design_heading", BlueprintClient.designName()),
                width / 2, height / 4 - 24, 0xFFFFFF);
        g.drawCenteredString(font, Component.translatable("gui.prisato.design_help"),
                width / 2, height / 4 + 108, 0xAAAAAA);
    }
}
