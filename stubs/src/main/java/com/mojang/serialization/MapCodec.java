// Stand-in for DataFixerUpper's MapCodec (not served here): the codec a block type names; nothing is serialised through it.
package com.mojang.serialization;

import java.util.function.Supplier;

public abstract class MapCodec<A> {
    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {};
    }
}
