/*
 * Keeps console commands in a name-sorted map and answers JLine's command-registry queries from
 * it. add fills the map, while commandNames, hasCommand and commandInfo read it. compileCompleters
 * turns each entry's completers into one system completer. execute either prints a command's help
 * or runs its callback, then flushes the terminal, so each command's output is out before the next
 * prompt.
 */
package ru.garmebex.client.console;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;

import org.jline.builtins.Builtins;
import org.jline.builtins.CommandRegistry;
import org.jline.builtins.Completers;
import org.jline.reader.Completer;
import org.jline.reader.impl.completer.ArgumentCompleter;
import org.jline.reader.impl.completer.NullCompleter;
import org.jline.reader.impl.completer.StringsCompleter;

/**
 * The console's commands by name, each with its one-line info, its help text and its completers.
 * "&lt;name&gt; /?" and "&lt;name&gt; --help" print the help; a command that throws prints the error,
 * and the console goes on.
 */
public class CustomCommandRegistry implements CommandRegistry {

    private static class Command {
        private final Consumer<Builtins.CommandInput> execute;
        private final String info;
        private final String help;
        private final List<Completer> completers;

        private Command(Consumer<Builtins.CommandInput> execute, String info, String help, List<Completer> completers) {
            this.execute = execute;
            this.info = info;
            this.help = help;
            this.completers = completers;
        }
    }

    /**
     * A TreeMap keeps the names sorted, so commandNames lists them alphabetically; adding an
     * existing name replaces its entry.
     */
    private final Map<String, Command> commands = new TreeMap<>();

    public void add(String name, Consumer<Builtins.CommandInput> execute, String info, String help, List<Completer> completers) {
        commands.put(name, new Command(execute, info, help, completers));
    }

    @Override
    public Set<String> commandNames() {
        // Returns the map's live key view, so names added later show up in it.
        return commands.keySet();
    }

    @Override
    public Map<String, String> commandAliases() {
        // There are no aliases, so each command answers only to its own name.
        return Map.of();
    }

    @Override
    public List<String> commandInfo(String command) {
        // The command's info is handed back as a one-element list.
        return List.of(commands.get(command).info);
    }

    @Override
    public boolean hasCommand(String command) {
        return commands.containsKey(command);
    }

    /**
     * A command without completers completes its own name only.
     */
    @Override
    public Completers.SystemCompleter compileCompleters() {
        final Completers.SystemCompleter completer = new Completers.SystemCompleter();
        // Only a null completer list falls back to the name-only completer; an empty list is
        // passed on as it is.
        commands.forEach((name, command) -> completer.add(name, command.completers != null
                ? command.completers
                : List.of(new ArgumentCompleter(new StringsCompleter(name), NullCompleter.INSTANCE))));
        return completer;
    }

    @Override
    public Object execute(CommandSession session, String command, String[] args) {
        final Command cmd = commands.get(command);
        // Only the first argument is checked: "cmd --help" prints the help, but "cmd x --help"
        // goes to the callback.
        if (args.length > 0 && (args[0].equals("/?") || args[0].equals("--help"))) {
            session.terminal().writer().println(cmd.help);
        } else {
            try {
                cmd.execute.accept(new Builtins.CommandInput(command, args, session));
            } catch (RuntimeException e) {
                // The registered callbacks wrap the commands' checked exceptions.
                final Throwable cause = e.getClass() == RuntimeException.class && e.getCause() != null ? e.getCause() : e;
                // A plain RuntimeException wrapping an IOException("no file") prints "error:
                // java.io.IOException: no file". A subclass such as IllegalStateException prints
                // itself, even when it has a cause.
                session.terminal().writer().println("error: " + cause);
            }
        }
        // The flush runs after both the help and the command paths.
        session.terminal().flush();
        // Results are printed, not returned.
        return null;
    }
}
