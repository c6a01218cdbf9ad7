// Stand-in for Minecraft (net.minecraft): immutable style of a chat component.
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null);

    /**
     * The color is stored as a ChatFormatting here, so only the named format colors fit;
     * Minecraft's Style holds a TextColor, which also allows any RGB value.
     */
    private final ChatFormatting color;
    private final Boolean bold, italic;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(ChatFormatting color, Boolean bold, Boolean italic, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }


    /** A non-color format (or null) clears the color. */
    public Style withColor(ChatFormatting c) {
        return new Style(c != null && c.isColor() ? c : null, bold, italic, clickEvent, hoverEvent);
    }

    public Style withBold(Boolean b) { return new Style(color, b, italic, clickEvent, hoverEvent); }
    public Style withItalic(Boolean i) { return new Style(color, bold, i, clickEvent, hoverEvent); }
    public Style withClickEvent(ClickEvent e) { return new Style(color, bold, italic, e, hoverEvent); }
    public Style withHoverEvent(HoverEvent e) { return new Style(color, bold, italic, clickEvent, e); }

    /** A color sets the color, BOLD/ITALIC set their flag, RESET gives EMPTY; other formats are not tracked. */
    public Style applyFormat(ChatFormatting f) {
        if (f == ChatFormatting.RESET) return EMPTY;
        if (f.isColor()) return withColor(f);
        if (f == ChatFormatting.BOLD) return withBold(true);
        if (f == ChatFormatting.ITALIC) return withItalic(true);
        return this;
    }

    @Override public boolean equals(Object o) {
        return o instanceof Style s && color == s.color && Objects.equals(bold, s.bold) && Objects.equals(italic, s.italic)
                && Objects.equals(clickEvent, s.clickEvent) && Objects.equals(hoverEvent, s.hoverEvent);
    }

    @Override public int hashCode() { return Objects.hash(color, bold, italic, clickEvent, hoverEvent); }

    @Override public String toString() {
        return "{color=" + color + ", bold=" + bold + ", italic=" + italic
                + ", clickEvent=" + clickEvent + ", hoverEvent=" + hoverEvent + "}";
    }
}
