// Stand-in for brigadier's ArgumentType (not served here): parses one space-separated word of the input.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /**
     * Brigadier's parse reads from a StringReader instead.
     */
    T parse(String word) throws CommandSyntaxException;
}
