// Stand-in for Minecraft (net.minecraft): what clicking a chat component does.
package net.minecraft.network.chat;

import java.util.Objects;

public class ClickEvent {
    /**
     * Minecraft also has OPEN_FILE and CHANGE_PAGE actions, which this stub lacks.
     */
    public enum Action { OPEN_URL, RUN_COMMAND, SUGGEST_COMMAND, COPY_TO_CLIPBOARD }

    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    public Action getAction() { return action; }
    public String getValue() { return value; }

    @Override public boolean equals(Object o) {
        return o instanceof ClickEvent e && action == e.action && Objects.equals(value, e.value);
    }

    @Override public int hashCode() { return Objects.hash(action, value); }
    @Override public String toString() { return "ClickEvent{action=" + action + ", value='" + value + "'}"; }
}
