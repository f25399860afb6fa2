// Stand-in of NeoForge for this project: the side the game runs as, a client that runs its own server.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;
}
