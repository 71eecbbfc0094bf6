// Stand-in for Minecraft's GameType (host not available here): the game modes.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL(0, "survival"), CREATIVE(1, "creative"), ADVENTURE(2, "adventure"), SPECTATOR(3, "spectator");

    private final int id;

    GameType(int id, String name) {
        this.id = id;
    }

    public int getId() { return id; }
    public boolean isCreative() { return this == CREATIVE; }

    public static GameType byId(int id) {
        for (GameType t : values()) if (t.id == id) return t;
        return SURVIVAL;
    }
}
