// Stand-in for FML's ModConfig (host not available here): one registered config of a mod and its kind.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModConfig {
    private final ModConfigSpec spec;

    public ModConfig(Type type, ModConfigSpec spec, String modId) {
        this.spec = spec;
    }

    public ModConfigSpec getSpec() { return spec; }

    public enum Type { COMMON, CLIENT }
}
