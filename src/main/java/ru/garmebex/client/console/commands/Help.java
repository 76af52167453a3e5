/*
 * Prints a formatted list of every registered console command and its short description to the
 * terminal. Command names come from CustomCommandRegistry, are sorted alphabetically, and are
 * placed between a localized header and footer taken from MessageSource in the current locale.
 * Each row shows the command name in bold and the first line of its info text in green.
 */
package ru.garmebex.client.console.commands;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.jline.builtins.Builtins;
import org.jline.reader.Completer;
import org.jline.terminal.Terminal;
import org.jline.utils.AttributedStringBuilder;
import org.jline.utils.AttributedStyle;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

import ru.garmebex.client.console.CustomCommandRegistry;
import ru.garmebex.client.console.ICommand;
import ru.garmebex.remote.api.facade.RmiFacade;

@Component
public class Help implements ICommand {

    private final RmiFacade rmiFacade;
    private final MessageSource messageSource;
    /**
     * Spring sets this field after the constructor has run, so it is still null inside the
     * constructor; execute reads it only once the bean is ready.
     */
    @Autowired
    private CustomCommandRegistry customCommandRegistry;

    @Autowired
    public Help(RmiFacade rmiFacade, MessageSource messageSource) {
        this.rmiFacade = rmiFacade;
        this.messageSource = messageSource;
    }

    @Override
    public String getName() {
        return "help";
    }

    @Override
    public String getInfo(Terminal terminal) {
        return messageSource.getMessage("command.info.help", null, LocaleContextHolder.getLocale());
    }

    @Override
    public String getHelp(Terminal terminal) {
        return messageSource.getMessage("command.help.help", null, LocaleContextHolder.getLocale());
    }

    @Override
    public List<Completer> getCompleterList() {
        return null;
    }

    @Override
    public boolean execute(Builtins.CommandInput ci) throws Exception {
        Terminal terminal = ci.terminal();
        // Tab stops at columns 4 and 20: the first tab in each row indents the command name, and
        // the second tab moves its description to column 20.
        AttributedStringBuilder asb = new AttributedStringBuilder()
                .tabs(Arrays.asList(4, 20))
                .style(AttributedStyle.BOLD)
                .append(messageSource.getMessage("command.execute.help.1", null, LocaleContextHolder.getLocale()))
                .append("\n")
                .style(AttributedStyle.DEFAULT);

        // The TreeSet sorts names in natural String order and drops duplicates, so the output is
        // alphabetical whatever order the registry uses; for example {"module", "help"} prints
        // help before module.
        TreeSet<String> commands = new TreeSet<>(customCommandRegistry.commandNames());
        for (String c : commands) {
            // Only element 0 of commandInfo is shown, so a command whose info list is empty makes
            // List.get throw IndexOutOfBoundsException and stops the listing.
            asb
                    .append("\t")
                    .style(AttributedStyle.DEFAULT)
                    .style(AttributedStyle.BOLD)
                    .append(c)
                    .append("\t")
                    .style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN))
                    .append(customCommandRegistry.commandInfo(c).get(0))
                    .style(AttributedStyle.DEFAULT)
                    .append("\n");
        }

        asb
                .style(AttributedStyle.BOLD)
                .append(messageSource.getMessage("command.execute.help.2", null, LocaleContextHolder.getLocale()))
                .append("\n")
                .append("\t")
                .append(messageSource.getMessage("command.execute.help.3", null, LocaleContextHolder.getLocale()));
        // toAnsi turns the styles into escape sequences for this terminal, and println ends the
        // footer, which has no newline of its own.
        terminal.writer().println(asb.toAnsi(terminal));
        // No argument is read, so the command reports success every time it runs.
        return true;
    }

}
