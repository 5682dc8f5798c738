// Stand-in for Mojang's Brigadier: command dispatcher. Holds the tree of registered commands,
// parses an input line against it (a matching literal beats arguments, the furthest-reaching parse
// wins, requires() is checked per node) and runs the matched command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike Brigadier, this dispatcher never follows a node's redirect or fork, and it has no public
 * parse step or ParseResults, so parsing and running always happen together in execute. When it
 * ranks parses, a parse that consumes the whole input comes first. Among such parses, one that
 * ends on a node with a command wins, a tie-break Brigadier lacks. Among partial parses, the one
 * that reads furthest wins.
 */
public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR = ' ';
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND = simple("Unknown command");
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = simple("Incorrect argument for command");
    private static final SimpleCommandExceptionType INCOMPLETE = simple("Unknown or incomplete command");
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR =
            simple("Expected whitespace to end one argument, but found trailing data");

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    private static SimpleCommandExceptionType simple(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(new StringReader(input), source);
    }

    public int execute(StringReader input, S source) throws CommandSyntaxException {
        Match<S> match = parse(root, input, source, List.of(), Map.of());
        if (!match.complete) {
            if (match.error != null) throw match.error;
            throw (match.path.isEmpty() ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT).createWithContext(at(input, match.cursor));
        }
        Command<S> command = match.path.getLast().getCommand();
        if (command == null) throw INCOMPLETE.createWithContext(at(input, match.cursor));
        return command.run(new CommandContext<>(source, input.getString(), match.args, match.path, command));
    }

    private static StringReader at(StringReader input, int cursor) {
        StringReader reader = new StringReader(input);
        reader.setCursor(cursor);
        return reader;
    }

    private Match<S> parse(CommandNode<S> node, StringReader reader, S source, List<CommandNode<S>> path,
                           Map<String, Object> args) {
        Match<S> best = new Match<>(path, args, reader.getCursor(), null, false, false);
        for (CommandNode<S> child : relevant(node, reader, source)) {
            StringReader r = new StringReader(reader);
            Map<String, Object> childArgs = new HashMap<>(args);
            Match<S> match;
            try {
                child.parse(r, childArgs);
                if (r.canRead() && r.peek() != ARGUMENT_SEPARATOR) throw EXPECTED_SEPARATOR.createWithContext(r);
                List<CommandNode<S>> childPath = new ArrayList<>(path);
                childPath.add(child);
                if (!r.canRead()) {
                    match = new Match<>(childPath, childArgs, r.getCursor(), null, true, child.getCommand() != null);
                } else {
                    r.skip();
                    match = parse(child, r, source, childPath, childArgs);
                }
            } catch (CommandSyntaxException e) {
                match = new Match<>(path, args, reader.getCursor(), e, false, false);
            }
            if (match.beats(best)) best = match;
        }
        return best;
    }

    // A usable literal child matching the next word is the only candidate; otherwise the usable argument children.
    private List<CommandNode<S>> relevant(CommandNode<S> node, StringReader reader, S source) {
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            if (!(child instanceof LiteralCommandNode<S> literal)) arguments.add(child);
            else if (literal.matches(reader)) return List.of(child);
        }
        return arguments;
    }

    private record Match<S>(List<CommandNode<S>> path, Map<String, Object> args, int cursor,
                            CommandSyntaxException error, boolean complete, boolean executable) {
        boolean beats(Match<S> other) {
            if (complete != other.complete) return complete;
            if (complete) return executable && !other.executable;
            if (cursor != other.cursor) return cursor > other.cursor;
            return error != null && other.error == null;
        }
    }
}
