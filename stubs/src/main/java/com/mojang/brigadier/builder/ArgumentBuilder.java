// Stand-in for Mojang's Brigadier: fluent builder for a command tree node (children, action,
// permission check). Children are built when this node is built.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<Object> children = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;

    protected abstract T getThis();

    public abstract CommandNode<S> build();

    public T then(ArgumentBuilder<S, ?> argument) {
        // Unlike this stub, Brigadier builds the child at this call, so changes made to its
        // builder afterwards are lost there.
        children.add(argument);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public Command<S> getCommand() { return command; }
    public Predicate<S> getRequirement() { return requirement; }

    @SuppressWarnings("unchecked")
    protected <N extends CommandNode<S>> N withChildren(N node) {
        for (Object child : children) {
            node.addChild(child instanceof ArgumentBuilder<?, ?> b ? ((ArgumentBuilder<S, ?>) b).build() : (CommandNode<S>) child);
        }
        return node;
    }
}
