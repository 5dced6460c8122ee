// Stand-in for Brigadier's CommandDispatcher: only what Up Gun calls (see README, stubs/).
// Parses a command line against the registered tree and runs the matched node's command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        // Returns the node stored under this name, which is the earlier node if the name was
        // registered before; Brigadier returns the newly built node instead.
        return root.getChild(node.getName());
    }

    /** Parses input (without the leading slash) and runs the command it reaches. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        // Parsing and running happen in one pass here, with no ParseResults, redirects or forks as
        // in Brigadier.
        Command<S> command = parse(root, new StringReader(input), source, arguments);
        return command.run(new CommandContext<>(source, input, arguments));
    }

    private Command<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() == null)
                throw new CommandSyntaxException("Unknown or incomplete command");
            return node.getCommand();
        }
        if (node != root)
            reader.skip(); // the space after the previous token
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        for (CommandNode<S> child : relevantNodes(node, reader)) {
            if (!child.canUse(source))
                continue;
            reader.setCursor(start);
            Map<String, Object> childArguments = new HashMap<>(arguments);
            try {
                if (child.isLiteral())
                    reader.readUnquotedString();
                else
                    childArguments.put(child.getName(), child.getType().parse(reader));
                if (reader.canRead() && reader.peek() != ' ')
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                Command<S> command = parse(child, reader, source, childArguments);
                arguments.putAll(childArguments);
                return command;
            } catch (CommandSyntaxException e) {
                if (error == null)
                    error = e;
            }
        }
        throw error != null ? error : new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command");
    }

    /** A literal child matching the next word hides its sibling arguments. */
    private List<CommandNode<S>> relevantNodes(CommandNode<S> node, StringReader reader) {
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        reader.setCursor(start);
        CommandNode<S> literal = node.getChild(word);
        if (literal != null && literal.isLiteral())
            return List.of(literal);
        List<CommandNode<S>> result = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren())
            if (!child.isLiteral())
                result.add(child);
        return result;
    }
}
