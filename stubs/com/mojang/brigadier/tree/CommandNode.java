// Stand-in for Mojang's brigadier, written from what the mod calls: not the real library.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** A literal word (type null) or an argument of a type, with the nodes that may follow it. */
public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Command<S> command;
    private final Predicate<S> requirement;
    private final List<CommandNode<S>> children = new ArrayList<>();

    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
    }

    public Command<S> getCommand() {
        return command;
    }

    public void addChild(CommandNode<S> child) {
        children.removeIf(existing -> existing.name.equals(child.name));
        // literals are tried before arguments
        children.add(child.type == null ? 0 : children.size(), child);
    }

    /** The child that the next word matches, its argument put in arguments; null when none does. */
    public CommandNode<S> parseChild(StringReader reader, S source, Map<String, Object> arguments) {
        int start = reader.getCursor();
        for (CommandNode<S> child : children) {
            if (!child.requirement.test(source)) {
                continue;
            }
            reader.setCursor(start);
            try {
                if (child.type == null) {
                    if (!reader.readUnquotedString().equals(child.name)) {
                        continue;
                    }
                } else {
                    arguments.put(child.name, child.type.parse(reader));
                }
                if (!reader.canRead() || reader.peek() == ' ') {
                    return child;
                }
            } catch (CommandSyntaxException ignored) {
            }
        }
        reader.setCursor(start);
        return null;
    }
}
