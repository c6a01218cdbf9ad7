// Replacement for Brigadier (com.mojang.brigadier), written for SupernaturalCore's calls; not Mojang's code.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Words are separated by single spaces. At each node an exact literal child wins; otherwise the
 * argument children are tried in order. Children whose requirement fails for the source are invisible.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true, null);

    public void register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = parse(root, new StringReader(input), args, source);
        return node.command.run(new CommandContext<>(source, args));
    }

    /** Texts that could replace the last (possibly empty) word of {@code partialInput}. */
    public List<String> getCompletionSuggestions(String partialInput, S source) {
        Set<String> out = new LinkedHashSet<>();
        suggest(root, new StringReader(partialInput), new HashMap<>(), source, out);
        return new ArrayList<>(out);
    }

    private static CommandSyntaxException unknown() {
        return new CommandSyntaxException("Unknown or incomplete command, see below for error");
    }

    /** Returns the deepest node matched by the rest of the line; fills {@code args} along the way. */
    private CommandNode<S> parse(CommandNode<S> node, StringReader r, Map<String, Object> args, S source)
            throws CommandSyntaxException {
        if (!r.canRead()) {
            if (node.command == null) throw unknown();
            return node;
        }
        int start = r.getCursor();
        CommandNode<S> literal = visibleLiteral(node, r.getRemaining().split(" ", -1)[0], source);
        if (literal != null) {
            r.setCursor(start + literal.name.length());
            return next(literal, r, args, source);
        }
        CommandSyntaxException error = null;
        for (CommandNode<S> child : node.children.values()) {
            if (child.type == null || !child.canUse(source)) continue;
            r.setCursor(start);
            try {
                args.put(child.name, child.type.parse(r));
                if (r.canRead() && r.peek() != ' ')
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                return next(child, r, args, source);
            } catch (CommandSyntaxException e) {
                args.remove(child.name);
                if (error == null) error = e;
            }
        }
        throw error != null ? error : unknown();
    }

    /** Steps over the single space after a matched word and continues below {@code child}. */
    private CommandNode<S> next(CommandNode<S> child, StringReader r, Map<String, Object> args, S source)
            throws CommandSyntaxException {
        if (r.canRead()) {
            if (!r.canRead(2)) throw unknown(); // a trailing space
            r.skip();
        }
        return parse(child, r, args, source);
    }

    private CommandNode<S> visibleLiteral(CommandNode<S> node, String word, S source) {
        CommandNode<S> child = node.children.get(word);
        return child != null && child.type == null && child.canUse(source) ? child : null;
    }

    private void suggest(CommandNode<S> node, StringReader r, Map<String, Object> args, S source, Set<String> out) {
        int start = r.getCursor();
        String rest = r.getRemaining();
        int space = rest.indexOf(' ');
        CommandNode<S> literal = space < 0 ? null : visibleLiteral(node, rest.substring(0, space), source);
        if (literal != null) {
            r.setCursor(start + space + 1);
            suggest(literal, r, args, source, out);
            return;
        }
        String prefix = rest.toLowerCase(Locale.ROOT);
        for (CommandNode<S> child : node.children.values()) {
            if (!child.canUse(source)) continue;
            if (child.type == null) {
                if (space < 0 && child.name.toLowerCase(Locale.ROOT).startsWith(prefix)) out.add(child.name);
                continue;
            }
            r.setCursor(start);
            try {
                Object value = child.type.parse(r);
                if (r.canRead() && r.peek() == ' ') { // a complete argument: look one level deeper
                    Map<String, Object> deeper = new HashMap<>(args);
                    deeper.put(child.name, value);
                    r.skip();
                    suggest(child, r, deeper, source, out);
                    continue;
                }
            } catch (CommandSyntaxException ignored) {
                // an unfinished argument is still the word being completed
            }
            if (child.suggestions == null) continue;
            try {
                SuggestionsBuilder builder = new SuggestionsBuilder(r.getString(), start);
                for (String text : child.suggestions.getSuggestions(new CommandContext<>(source, args), builder).join().getList())
                    if (text.toLowerCase(Locale.ROOT).startsWith(prefix)) out.add(text);
            } catch (CommandSyntaxException ignored) {
                // a provider that fails offers nothing
            }
        }
    }
}
