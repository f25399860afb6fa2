// Stand-in of Minecraft for this project: the colour of a text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;

    private TextColor(int value) {
        this.value = value;
    }

    public static TextColor fromLegacyFormat(ChatFormatting formatting) {
        return new TextColor(formatting.getColor());
    }

    public int getValue() {
        return value;
    }
}
