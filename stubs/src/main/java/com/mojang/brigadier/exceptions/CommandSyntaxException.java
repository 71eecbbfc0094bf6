// Stand-in for brigadier's CommandSyntaxException (not served here): a command failed with a message for the player.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message, null, false, false);
    }
}
