// Stand-in for Minecraft's PageButton (host not available here): a book's page-turn arrow, labelled "<" or ">" in the draw record.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PageButton extends Button {
    public PageButton(int x, int y, boolean isForward, Button.OnPress onPress, boolean playTurnSound) {
        super(x, y, 23, 13, Component.literal(isForward ? ">" : "<"), onPress);
    }
}
