// Stand-in for NeoForge's ICapabilityProvider (host not available here): answers a capability query for one object.
package net.neoforged.neoforge.capabilities;

@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    T getCapability(O object, C context);
}
