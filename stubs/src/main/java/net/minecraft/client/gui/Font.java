// Stand-in for Minecraft's Font (host not available here): a fixed-width metric, 6 px per character and 9 px per line.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public int width(String text) { return text == null ? 0 : 6 * text.codePointCount(0, text.length()); }

    public int width(Component text) { return width(text.getString()); }

    /** The longest start of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int n = Math.max(0, Math.min(maxWidth / 6, text.codePointCount(0, text.length())));
        return text.substring(0, text.offsetByCodePoints(0, n));
    }

    /** Word-wraps the text to the width; a word longer than a line is cut. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        int max = Math.max(1, maxWidth / 6);
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ", -1)) {
                if (line.length() > 0 && line.length() + 1 + word.length() > max) {
                    out.add(FormattedCharSequence.forward(line.toString(), text.getStyle()));
                    line.setLength(0);
                } else if (line.length() > 0) {
                    line.append(' ');
                }
                for (; word.length() > max; word = word.substring(max)) {
                    out.add(FormattedCharSequence.forward(word.substring(0, max), text.getStyle()));
                }
                line.append(word);
            }
            out.add(FormattedCharSequence.forward(line.toString(), text.getStyle()));
        }
        return out;
    }

    /** Stand-in: the characters of a sequence, without their styles. */
    public static String plain(FormattedCharSequence text) {
        StringBuilder b = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            b.appendCodePoint(codePoint);
            return true;
        });
        return b.toString();
    }
}
