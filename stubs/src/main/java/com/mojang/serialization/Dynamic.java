// Stand-in for DataFixerUpper's Dynamic (not served here): a value together with its format.
package com.mojang.serialization;

public class Dynamic<T> {
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.value = value;
    }

    public T getValue() { return value; }
}
