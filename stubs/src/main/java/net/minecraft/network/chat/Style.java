// Stand-in for Minecraft's Style (host not available here): colour, bold/italic/underline and click action of a text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null);
    private final Integer color;
    private final Boolean bold, italic, underlined;
    private final ClickEvent clickEvent;

    private Style(Integer color, Boolean bold, Boolean italic, Boolean underlined, ClickEvent clickEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
    }

    public Style withColor(int rgb) { return new Style(rgb, bold, italic, underlined, clickEvent); }
    /**
     * A null formatting keeps the current colour here, while Minecraft's Style clears the colour
     * for null.
     */
    public Style withColor(ChatFormatting f) { return f == null ? this : new Style(f.getColor(), bold, italic, underlined, clickEvent); }
    public Style withBold(Boolean b) { return new Style(color, b, italic, underlined, clickEvent); }
    public Style withItalic(Boolean b) { return new Style(color, bold, b, underlined, clickEvent); }
    public Style withUnderlined(Boolean b) { return new Style(color, bold, italic, b, clickEvent); }
    public Style withClickEvent(ClickEvent e) { return new Style(color, bold, italic, underlined, e); }

    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case UNDERLINE -> withUnderlined(true);
            case RESET -> EMPTY;
            default -> f.isColor() ? withColor(f) : this;
        };
    }

    /** This style over {@code parent}: what this one leaves unset comes from the parent. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                clickEvent != null ? clickEvent : parent.clickEvent);
    }

    @Override public boolean equals(Object o) {
        return o instanceof Style s && java.util.Objects.equals(s.color, color) && s.bold == bold && s.italic == italic
                && s.underlined == underlined && s.clickEvent == clickEvent;
    }
    @Override public int hashCode() { return java.util.Objects.hash(color, bold, italic, underlined, clickEvent); }
}
