// Stand-in of NeoForge for this project: told when capabilities at a position are invalidated.
package net.neoforged.neoforge.capabilities;

@FunctionalInterface
public interface ICapabilityInvalidationListener {
    /** False drops the listener. */
    boolean onInvalidate();
}
