// Stand-in for DataFixerUpper's DSL (not served here): only the type references data fixing is keyed by.
package com.mojang.datafixers;

public interface DSL {
    interface TypeReference {
        String typeName();
    }
}
