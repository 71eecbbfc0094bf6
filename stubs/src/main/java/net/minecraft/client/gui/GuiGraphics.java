// Stand-in for Minecraft's GuiGraphics (host not available here): nothing is drawn; each draw call is recorded as one line, at its transformed position.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<String> record = new ArrayList<>();

    public PoseStack pose() { return pose; }

    /** Stand-in: what was drawn, in order ("text", "button", "editbox", "item", "tooltip", "fill", "outline", "blit" lines). */
    public List<String> record() { return record; }

    /** Stand-in: a point in GUI pixels after the pose's transform. */
    public String at(int x, int y) {
        Vector3f v = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
        return Math.round(v.x) + "," + Math.round(v.y);
    }

    /** Stand-in: a widget records itself. */
    public void widget(String line) { record.add(line); }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        record.add("fill " + at(x1, y1) + " to " + at(x2, y2) + String.format(" #%08X", color));
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        record.add("outline " + at(x, y) + " " + width + "x" + height + String.format(" #%08X", color));
    }

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        record.add("blit " + at(x, y) + " " + width + "x" + height + " " + texture + " from " + u + "," + v);
    }

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        record.add("text " + at(x, y) + String.format(" #%06X", color & 0xFFFFFF) + " \"" + text + "\"");
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, Font.plain(text), x, y, color, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) record.add("item " + at(x, y) + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    /** The stack's count, bottom right of the slot, when it is not 1. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        // Only the count is recorded; the game also draws the durability bar and the cooldown
        // overlay for the stack.
        if (stack.isEmpty() || stack.getCount() == 1) return;
        String count = String.valueOf(stack.getCount());
        drawString(font, count, x + 19 - 2 - font.width(count), y + 6 + 3, 0xFFFFFF, true);
    }

    /**
     * Only the hover name is recorded; the game builds the full tooltip lines for the stack, such
     * as lore and enchantments.
     */
    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        record.add("tooltip " + at(x, y) + " \"" + stack.getHoverName().getString() + "\"");
    }

    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int x, int y) {
        List<String> text = new ArrayList<>();
        for (FormattedCharSequence line : lines) text.add(Font.plain(line));
        record.add("tooltip " + at(x, y) + " \"" + String.join(" | ", text) + "\"");
    }
}
