// Stand-in of Minecraft for this project: a text shown to players.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent translatable(String key) {
        return new MutableComponent(key);
    }

    String getString();

    Style getStyle();
}
