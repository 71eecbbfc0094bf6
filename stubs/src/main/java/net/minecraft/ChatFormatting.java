// Stand-in for Minecraft's ChatFormatting (host not available here): the 16 text colours and the format codes.
package net.minecraft;

public enum ChatFormatting {
    AQUA('b', 0x55FFFF),
    BOLD('l', null), UNDERLINE('n', null), ITALIC('o', null),
    RESET('r', null);

    private final char code;
    private final Integer color;

    ChatFormatting(char code, Integer color) {
        this.code = code;
        this.color = color;
    }

    public Integer getColor() { return color; }
    public boolean isColor() { return color != null; }
    @Override public String toString() { return "\u00a7" + code; }
}
