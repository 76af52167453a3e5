package ru.garmebex.client.console;

import java.util.List;

import org.jline.builtins.Builtins;
import org.jline.reader.Completer;
import org.jline.terminal.Terminal;

/**
 * A console command. MainConsoleConfiguration registers every bean of this type in the
 * CustomCommandRegistry under its name.
 */
public interface ICommand {

    /**
     * The first word of the command line.
     */
    String getName();

    /**
     * One line for the help list.
     */
    String getInfo(Terminal terminal);

    /**
     * The text that "&lt;name&gt; /?" and "&lt;name&gt; --help" print.
     */
    String getHelp(Terminal terminal);

    /**
     * Completers whose first word is the name; null when the command completes nothing.
     */
    List<Completer> getCompleterList();

    /**
     * False when the arguments were not understood.
     */
    boolean execute(Builtins.CommandInput ci) throws Exception;
}
