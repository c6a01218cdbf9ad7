// Stand-in for Minecraft (net.minecraft): a chat text tree (own text, then siblings).
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** Plain text of the whole tree: own text (translated for translatables), then each sibling's. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();

    static MutableComponent literal(String text) { return MutableComponent.ofLiteral(text); }

    static MutableComponent translatable(String key) { return MutableComponent.ofTranslation(key, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return MutableComponent.ofTranslation(key, args); }

    static MutableComponent empty() { return MutableComponent.ofLiteral(""); }
}
