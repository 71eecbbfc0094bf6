// Stand-in for Minecraft's Gui (host not available here): the in-game HUD; the overlay (action bar) message prints with a prefix.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Gui {
    public void setOverlayMessage(Component message, boolean animateColor) {
        System.out.println("[action bar] " + message.getString());
    }
}
