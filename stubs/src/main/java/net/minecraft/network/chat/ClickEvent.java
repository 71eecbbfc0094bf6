// Stand-in for Minecraft's ClickEvent (host not available here): what clicking a chat text does.
package net.minecraft.network.chat;

public class ClickEvent {
    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    @Override public String toString() { return "ClickEvent{action=" + action + ", value='" + value + "'}"; }

    public enum Action { RUN_COMMAND }
}
