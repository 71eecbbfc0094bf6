package com.prisato.util;

/** The colony's worker tool kit; the ordinal crosses the wire (0 diamond, 1 netherite). */
public enum ToolTier {
    DIAMOND,
    NETHERITE;

    /** The next tier, wrapping around (the table's tier button). */
    public ToolTier next() {
        return values()[(ordinal() + 1) % values().length];
    }

    /** The tier saved under {@link #name()}; DIAMOND for an unknown or empty name. */
    public static ToolTier byName(String name) {
        for (ToolTier t : values()) {
            if (t.name().equalsIgnoreCase(name)) return t;
        }
        return DIAMOND;
    }
}
