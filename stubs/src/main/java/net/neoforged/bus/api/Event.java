// Stand-in for NeoForge's Event base class (host not available here): carries the cancel flag.
package net.neoforged.bus.api;

public abstract class Event {
    boolean canceled;
}
