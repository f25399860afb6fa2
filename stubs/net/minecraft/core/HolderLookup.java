// Stand-in of Minecraft for this project: registry lookups handed to save and load; the stand-in needs none.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
