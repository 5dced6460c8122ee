// Stand-in for Brigadier's CommandSyntaxException: only what Up Gun calls (see README, stubs/).
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message, null, false, false);
    }
}
