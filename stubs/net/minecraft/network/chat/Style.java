// Stand-in of Minecraft for this project: the style of a text, here only its colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null);

    private final TextColor color;

    private Style(TextColor color) {
        this.color = color;
    }

    public TextColor getColor() {
        return color;
    }

    public Style applyFormat(ChatFormatting formatting) {
        return new Style(TextColor.fromLegacyFormat(formatting));
    }
}
