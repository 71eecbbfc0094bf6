// Stand-in for Minecraft's MutableComponent (host not available here): a text part with a style and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import net.minecraft.util.FormattedCharSequence;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** This part's own text, without siblings. */
    private String contents() {
        return key == null ? text : format(Language.getInstance().getOrDefault(key), args);
    }

    private static String format(String template, Object[] args) {
        Matcher m = FORMAT.matcher(template);
        StringBuilder sb = new StringBuilder();
        int last = 0, next = 0;
        while (m.find()) {
            sb.append(template, last, m.start());
            last = m.end();
            if ("%".equals(m.group(2))) {
                sb.append('%');
                continue;
            }
            if (!"s".equals(m.group(2))) return template;
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index < 0 || index >= args.length) return template;
            Object a = args[index];
            // A component argument is flattened to its plain string here, losing its style; the
            // game keeps the argument as a component in the translated text.
            sb.append(a instanceof Component c ? c.getString() : String.valueOf(a));
        }
        return sb.append(template.substring(last)).toString();
    }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(contents());
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override public Style getStyle() { return style; }

    @Override public FormattedCharSequence getVisualOrderText() {
        FormattedCharSequence seq = FormattedCharSequence.forward(contents(), style);
        for (Component c : siblings) {
            // Each sibling is flattened to one string with one merged style, so styles inside the
            // sibling's own parts are lost, unlike the game.
            String s = c.getString();
            seq = FormattedCharSequence.composite(seq, FormattedCharSequence.forward(s, c.getStyle().applyTo(style)));
        }
        return seq;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(Style s) { return setStyle(s.applyTo(style)); }

    public MutableComponent withStyle(ChatFormatting... formats) {
        Style s = style;
        for (ChatFormatting f : formats) s = s.applyFormat(f);
        return setStyle(s);
    }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    public MutableComponent append(String s) { return append(Component.literal(s)); }

    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(c.text, text) && Objects.equals(c.key, key)
                && Arrays.equals(c.args, args) && c.style.equals(style) && c.siblings.equals(siblings);
    }
    @Override public int hashCode() { return Objects.hash(text, key, style, siblings); }
    @Override public String toString() { return getString(); }
}
