// Stand-in for brigadier's CommandDispatcher (not served here): registered command trees, run word by word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split("\\s+");
        Map<String, Object> args = new HashMap<>();
        Command<S> command = find(roots, words, 0, source, args);
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input.trim());
        return command.run(new CommandContext<>(source, args));
    }

    /** The command at the end of the first path of visible nodes that takes every word, or null. */
    private Command<S> find(List<ArgumentBuilder<S, ?>> nodes, String[] words, int at, S source,
            Map<String, Object> args) throws CommandSyntaxException {
        CommandSyntaxException error = null;
        // Tries visible nodes in registration order and keeps the first full path, whereas
        // brigadier gives a matching literal precedence over its argument siblings.
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!node.getRequirement().test(source)) continue;
            Map<String, Object> tried = new HashMap<>(args);
            try {
                if (!node.accepts(words[at], tried)) continue;
            } catch (CommandSyntaxException e) {
                error = e;
                continue;
            }
            Command<S> found = at + 1 == words.length ? node.getCommand()
                    : find(node.getChildren(), words, at + 1, source, tried);
            if (found != null) {
                args.putAll(tried);
                return found;
            }
        }
        if (error != null) throw error;
        return null;
    }
}
