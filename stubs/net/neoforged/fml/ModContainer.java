// Stand-in of NeoForge for this project: a loaded mod.
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;

public class ModContainer {
    /** The stand-in's mods ask their container for nothing. */
    public ModContainer(String modId, IEventBus eventBus) {
    }
}
