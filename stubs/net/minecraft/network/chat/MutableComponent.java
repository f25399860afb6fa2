// Stand-in of Minecraft for this project: a translatable text with a style.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String key;
    private Style style = Style.EMPTY;

    MutableComponent(String key) {
        this.key = key;
    }

    public MutableComponent withStyle(ChatFormatting formatting) {
        // Keeps just the last format's colour, unlike Minecraft's fuller style.
        style = style.applyFormat(formatting);
        return this;
    }

    @Override
    public String getString() {
        return Language.getInstance().getOrDefault(key);
    }

    @Override
    public Style getStyle() {
        return style;
    }
}
