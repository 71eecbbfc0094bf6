// Stand-in for Minecraft's AbstractWidget (host not available here): a box on a screen with a label; clicks inside it with the left button reach onClick.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private int x;
    private int y;
    protected int width;
    protected int height;
    private Component message;
    public boolean active = true;
    public boolean visible = true;
    private boolean focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public final void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        renderWidget(g, mouseX, mouseY, partialTick);
    }

    protected abstract void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick);

    /** Stand-in: the widget's line in the draw record. */
    protected String describe(GuiGraphics g, String kind, String text) {
        return kind + " " + g.at(x, y) + " " + width + "x" + height + " \"" + text + "\""
                + (active ? "" : " inactive") + (focused ? " focused" : "");
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return active && visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0 || !isMouseOver(mouseX, mouseY)) return false;
        // No click sound plays here; the game plays the button press sound before onClick.
        onClick(mouseX, mouseY);
        return true;
    }

    public void onClick(double mouseX, double mouseY) {}

    public boolean mouseReleased(double mouseX, double mouseY, int button) { return button == 0; }

    /**
     * A left-button drag is only reported as taken; the game also passes it to the widget's
     * onDrag.
     */
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) { return button == 0; }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }

    public boolean charTyped(char codePoint, int modifiers) { return false; }

    public void setFocused(boolean focused) { this.focused = focused; }
    public boolean isFocused() { return focused; }
    public void setMessage(Component message) { this.message = message; }
    public Component getMessage() { return message; }
}
