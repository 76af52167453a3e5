/*
 * Implements the "module" console command in two areas. One manages module definitions on the
 * remote side through RmiFacade: it can list, show details, install from a local file and remove.
 * The other browses a market repository through MarketModuleService and can install a chosen
 * version from it. execute dispatches on the first argument, and under "repository" on the second.
 * Each branch reads the arguments it needs, calls the services and prints localized text built
 * with MessageSource in the current locale. getHelp and getCompleterList describe the same
 * subcommands for the help screen and for tab completion.
 */
package ru.garmebex.client.console.commands;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.jline.builtins.Builtins;
import org.jline.builtins.Completers;
import org.jline.reader.Completer;
import org.jline.reader.impl.completer.AggregateCompleter;
import org.jline.reader.impl.completer.ArgumentCompleter;
import org.jline.reader.impl.completer.NullCompleter;
import org.jline.reader.impl.completer.StringsCompleter;
import org.jline.terminal.Terminal;
import org.jline.utils.AttributedStringBuilder;
import org.jline.utils.AttributedStyle;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

import ru.garmebex.client.console.ICommand;
import ru.garmebex.client.market.dto.JSON_ModuleInfo;
import ru.garmebex.client.market.dto.JSON_ModuleVersionInfo;
import ru.garmebex.client.market.service.MarketModuleService;
import ru.garmebex.client.utils.FileUtils;
import ru.garmebex.remote.api.dto.module.ModuleDefinitionDTO;
import ru.garmebex.remote.api.dto.utils.MessageDTO;
import ru.garmebex.remote.api.facade.RmiFacade;

@Component
public class Module implements ICommand {

    private final RmiFacade rmiFacade;
    private final MessageSource messageSource;
    private final MarketModuleService marketModuleService;

    @Autowired
    public Module(RmiFacade rmiFacade, MessageSource messageSource, MarketModuleService marketModuleService) {
        this.rmiFacade = rmiFacade;
        this.messageSource = messageSource;
        this.marketModuleService = marketModuleService;
    }

    @Override
    public String getName() {
        return "module";
    }

    @Override
    public String getInfo(Terminal terminal) {
        return messageSource.getMessage("command.info.module", null, LocaleContextHolder.getLocale());
    }

    /**
     * Builds a two-column help screen: a bold heading, then rows that pair a command form at tab
     * stop 4 with a green description at tab stop 30. Message keys are read in the order 1–13,
     * then 16–19, then 14 and 15 last. The printed order therefore follows this chain rather than
     * the key numbers, so a new row goes where it should appear. The final row has no trailing
     * newline.
     */
    @Override
    public String getHelp(Terminal terminal) {
        // Every row switches back to DEFAULT before its command text, so the green of the previous
        // description does not carry into the next row's first column.
        return new AttributedStringBuilder()
                .tabs(Arrays.asList(4, 30))
                .style(AttributedStyle.DEFAULT)
                .style(AttributedStyle.BOLD)
                .append(messageSource.getMessage("command.help.module.1", null, LocaleContextHolder.getLocale()))
                .append("\n")
                .style(AttributedStyle.DEFAULT)
                .append("\t")
                .append(messageSource.getMessage("command.help.module.2", null, LocaleContextHolder.getLocale()))
                .append("\t")
                .style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN))
                .append(messageSource.getMessage("command.help.module.3", null, LocaleContextHolder.getLocale()))
                .append("\n")
                .style(AttributedStyle.DEFAULT)
                .append("\t")
                .append(messageSource.getMessage("command.help.module.4", null, LocaleContextHolder.getLocale()))
                .append("\t")
                .style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN))
                .append(messageSource.getMessage("command.help.module.5", null, LocaleContextHolder.getLocale()))
                .append("\n")
                .style(AttributedStyle.DEFAULT)
                .append("\t")
                .append(messageSource.getMessage("command.help.module.6", null, LocaleContextHolder.getLocale()))
                .append("\t")
                .style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN))
                .append(messageSource.getMessage("command.help.module.7", null, LocaleContextHolder.getLocale()))
                .append("\n")
                .style(AttributedStyle.DEFAULT)
                .append("\t")
                .append(messageSource.getMessage("command.help.module.8", null, LocaleContextHolder.getLocale()))
                .append("\t")
                .style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN))
                .append(messageSource.getMessage("command.help.module.9", null, LocaleContextHolder.getLocale()))
                .append("\n")
                .style(AttributedStyle.DEFAULT)
                .append("\t")
                .append(messageSource.getMessage("command.help.module.10", null, LocaleContextHolder.getLocale()))
                .append("\t")
                .style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN))
                .append(messageSource.getMessage("command.help.module.11", null, LocaleContextHolder.getLocale()))
                .append("\n")
                .style(AttributedStyle.DEFAULT)
                .append("\t")
                .append(messageSource.getMessage("command.help.module.12", null, LocaleContextHolder.getLocale()))
                .append("\t")
                .style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN))
                .append(messageSource.getMessage("command.help.module.13", null, LocaleContextHolder.getLocale()))
                .append("\n")
                .style(AttributedStyle.DEFAULT)
                .append("\t")
                .append(messageSource.getMessage("command.help.module.16", null, LocaleContextHolder.getLocale()))
                .append("\t")
                .style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN))
                .append(messageSource.getMessage("command.help.module.17", null, LocaleContextHolder.getLocale()))
                .append("\n")
                .style(AttributedStyle.DEFAULT)
                .append("\t")
                .append(messageSource.getMessage("command.help.module.18", null, LocaleContextHolder.getLocale()))
                .append("\t")
                .style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN))
                .append(messageSource.getMessage("command.help.module.19", null, LocaleContextHolder.getLocale()))
                .append("\n")
                .style(AttributedStyle.DEFAULT)
                .append("\t")
                .append(messageSource.getMessage("command.help.module.14", null, LocaleContextHolder.getLocale()))
                .append("\t")
                .style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN))
                .append(messageSource.getMessage("command.help.module.15", null, LocaleContextHolder.getLocale()))
                .style(AttributedStyle.DEFAULT)
                .toAnsi(terminal);
    }

    @Override
    public List<Completer> getCompleterList() {
        // The AggregateCompleter offers candidates from any of three word patterns. Each
        // ArgumentCompleter matches words by position, and its trailing NullCompleter stops
        // completion after the listed words. For example, "module repository " offers list, info,
        // listVersions, infoVersion and install, while "module install " completes file paths.
        // Repository IDs and version strings are never completed.
        return List.of(
                new AggregateCompleter(
                        new ArgumentCompleter(
                                new StringsCompleter("module"),
                                new StringsCompleter("--help", "/?", "list", "info", "remove"),
                                new NullCompleter()
                        ),
                        new ArgumentCompleter(
                                new StringsCompleter("module"),
                                new StringsCompleter("install"),
                                new Completers.FileNameCompleter(),
                                new NullCompleter()
                        ),
                        new ArgumentCompleter(
                                new StringsCompleter("module"),
                                new StringsCompleter("repository"),
                                new StringsCompleter("list", "info", "listVersions", "infoVersion", "install"),
                                new NullCompleter()
                        )
                )
        );
    }

    @Override
    public boolean execute(Builtins.CommandInput ci) throws Exception {
        // The result starts as true and is set to false only in the two outer else branches.
        // Handled problems, such as an unknown version, still return true.
        boolean result = true;
        Terminal terminal = ci.terminal();
        String[] args = ci.args();
        // A null or empty argument array goes straight to the final else and returns false.
        if (args != null && args.length != 0) {
            // The first word is compared case-insensitively, so "LIST" works too. Every branch
            // except list also needs a second word; with too few words the chain falls through to
            // the else that returns false.
            if (args[0].equalsIgnoreCase("list")) {

                // Prints one module name per line, in the order the facade returns them.
                rmiFacade.moduleDefinitionFacadeFindAll().stream()
                        .map(ModuleDefinitionDTO::getName)
                        .forEach(s -> terminal.writer().println(s));

            } else if (args[0].equalsIgnoreCase("info") && args.length >= 2) {

                // The definition is looked up by the name given as the second word, and every
                // detail row below reads from it.
                ModuleDefinitionDTO moduleDefinitionDTO = rmiFacade.moduleDefinitionFacadeFind(args[1]);
                String str = new AttributedStringBuilder()
                        .tabs(Arrays.asList(4, 30))
                        .style(AttributedStyle.BOLD)
                        .append(messageSource.getMessage("command.execute.module.info.1", null, LocaleContextHolder.getLocale()))
                        .append("\n")
                        .style(AttributedStyle.DEFAULT)
                        .append(messageSource.getMessage("command.execute.module.info.2", null, LocaleContextHolder.getLocale()))
                        .append("\t")
                        .append(moduleDefinitionDTO.getName())
                        .append("\n")
                        .append(messageSource.getMessage("command.execute.module.info.3", null, LocaleContextHolder.getLocale()))
                        .append("\t")
                        .append(moduleDefinitionDTO.getVer())
                        .append("\n")
                        .append(messageSource.getMessage("field.author", null, LocaleContextHolder.getLocale()))
                        .append("\t")
                        .append(moduleDefinitionDTO.getAuthor())
                        .append("\n")
                        .append(messageSource.getMessage("field.contacts", null, LocaleContextHolder.getLocale()))
                        .append("\t")
                        .append(moduleDefinitionDTO.getContacts())
                        .append("\n")
                        .append(messageSource.getMessage("field.home.page", null, LocaleContextHolder.getLocale()))
                        .append("\t")
                        .append(moduleDefinitionDTO.getHomePage())
                        .append("\n")
                        .append(messageSource.getMessage("field.copyright.and.license", null, LocaleContextHolder.getLocale()))
                        .append("\t")
                        .append(Optional.ofNullable(rmiFacade.messageFacadeGetModuleCopyrightAndLicense(moduleDefinitionDTO, LocaleContextHolder.getLocale().getLanguage()))
                                .map(MessageDTO::getValue)
                                .orElse(""))
                        .append("\n")
                        .append(messageSource.getMessage("command.execute.module.info.4", null, LocaleContextHolder.getLocale()))
                        .append("\t")
                        .append(Optional.ofNullable(rmiFacade.messageFacadeGetModuleDescription(moduleDefinitionDTO, LocaleContextHolder.getLocale().getLanguage()))
                                .map(MessageDTO::getValue)
                                .orElse(""))
                        .toAnsi(terminal);
                // println adds the closing newline, because the builder ends without one.
                terminal.writer().println(str);

            } else if (args[0].equalsIgnoreCase("install") && args.length >= 2) {

                // A relative path is resolved against the process working directory.
                File file = new File(args[1]);
                // A missing path or a directory fails here with
                // IllegalArgumentException("fileName") before anything is uploaded, and the
                // exception leaves execute.
                if (!file.exists() || !file.isFile()) {
                    throw new IllegalArgumentException("fileName");
                }
                // The file is uploaded first, and the value uploadFromFile returns is passed on to
                // moduleDefinitionFacadeLoad. Only the bare file name, without directories, is
                // sent as the first argument.
                ModuleDefinitionDTO moduleDefinitionDTO = rmiFacade.moduleDefinitionFacadeLoad(file.getName(), FileUtils.uploadFromFile(rmiFacade, file), false);
                // The installed module's name is passed as message argument 0, so MessageSource
                // fills the placeholder in install.1.
                terminal.writer().println(
                        messageSource.getMessage("command.execute.module.install.1", new Object[]{moduleDefinitionDTO.getName()}, LocaleContextHolder.getLocale())
                );

            } else if (args[0].equalsIgnoreCase("remove") && args.length >= 2) {

                // Removal works on the definition fetched by name, not on the raw argument string.
                ModuleDefinitionDTO moduleDefinitionDTO = rmiFacade.moduleDefinitionFacadeFind(args[1]);
                rmiFacade.moduleDefinitionFacadeRemove(moduleDefinitionDTO);
                // Here the placeholder is filled by String.format rather than by MessageSource.
                // The remove.1 text must therefore hold a format specifier such as %s, unlike
                // install.1.
                terminal.writer().println(
                        String.format(messageSource.getMessage("command.execute.module.remove.1", null, LocaleContextHolder.getLocale()), moduleDefinitionDTO.getName())
                );

            } else if (args[0].equalsIgnoreCase("repository") && args.length >= 2) {

                // Second-level dispatch, also case-insensitive. info and listVersions also need
                // the numeric ID in the third word; infoVersion and install need a version string
                // in the fourth.
                if (args[1].equalsIgnoreCase("list")) {

                    // Tab stops 4 and 30 line the UUID column up after each ID.
                    AttributedStringBuilder asb = new AttributedStringBuilder().tabs(Arrays.asList(4, 30));
                    // Each catalog entry becomes one row of the form ID, tab, UUID, ending in its
                    // own newline.
                    marketModuleService.getInfoList("", 0, Integer.MAX_VALUE).forEach(
                            info -> asb.append(info.getID().toString()).append("\t").append(info.getUUID()).append("\n")
                    );
                    // print rather than println, because every row already ends with a newline; an
                    // empty catalog prints nothing.
                    terminal.writer().print(asb.toAnsi(terminal));

                } else if (args[1].equalsIgnoreCase("info") && args.length >= 3) {

                    // Long.valueOf throws NumberFormatException for a non-numeric ID such as
                    // "abc", and the exception leaves execute. The same holds in the three
                    // branches below.
                    JSON_ModuleInfo info = marketModuleService.getInfo(Long.valueOf(args[2]));
                    // Builds the catalog detail view; its heading and name label reuse the keys of
                    // the local info view. The description text comes from getInfoDescription for
                    // this entry.
                    String str = new AttributedStringBuilder()
                            .tabs(Arrays.asList(4, 30))
                            .style(AttributedStyle.BOLD)
                            .append(messageSource.getMessage("command.execute.module.info.1", null, LocaleContextHolder.getLocale()))
                            .append("\n")
                            .style(AttributedStyle.DEFAULT)
                            .append(messageSource.getMessage("command.execute.module.info.id", null, LocaleContextHolder.getLocale()))
                            .append("\t")
                            .append(info.getID().toString())
                            .append("\n")
                            .style(AttributedStyle.DEFAULT)
                            .append(messageSource.getMessage("command.execute.module.info.2", null, LocaleContextHolder.getLocale()))
                            .append("\t")
                            .append("\t")
                            .append(info.getUUID())
                            .append("\n")
                            .append(messageSource.getMessage("command.execute.module.info.5", null, LocaleContextHolder.getLocale()))
                            .append("\t")
                            .append(info.getAUTHOR())
                            .append("\n")
                            .append(messageSource.getMessage("command.execute.module.info.6", null, LocaleContextHolder.getLocale()))
                            .append("\t")
                            .append(info.getCONTACTS())
                            .append("\n")
                            .append(messageSource.getMessage("command.execute.module.info.7", null, LocaleContextHolder.getLocale()))
                            .append("\t")
                            .append(info.getHOMEPAGE())
                            .append("\n")
                            .append(messageSource.getMessage("command.execute.module.info.8", null, LocaleContextHolder.getLocale()))
                            .append("\t")
                            .append(info.getCATEGORIES())
                            .append("\n")
                            .append(messageSource.getMessage("field.description", null, LocaleContextHolder.getLocale()))
                            .append("\t")
                            .append(marketModuleService.getInfoDescription(info))
                            .toAnsi(terminal);
                    terminal.writer().println(str);

                } else if (args[1].equalsIgnoreCase("listVersions") && args.length >= 3) {

                    // The catalog entry is resolved first, because getVersionAll takes the entry
                    // object, not its ID.
                    JSON_ModuleInfo info = marketModuleService.getInfo(Long.valueOf(args[2]));
                    List<JSON_ModuleVersionInfo> versionAll = marketModuleService.getVersionAll(info);
                    AttributedStringBuilder asb = new AttributedStringBuilder().tabs(Arrays.asList(4, 30));
                    // Each version string goes on its own line, indented to column 4 by the
                    // leading tab.
                    versionAll.forEach(
                            version -> asb.append("\t").append(version.getVERSION()).append("\n")
                    );
                    // print, not println, as the rows already end with newlines.
                    terminal.writer().print(asb.toAnsi(terminal));

                } else if (args[1].equalsIgnoreCase("infoVersion") && args.length >= 4) {

                    JSON_ModuleInfo info = marketModuleService.getInfo(Long.valueOf(args[2]));
                    String ver = args[3];
                    List<JSON_ModuleVersionInfo> versionAll = marketModuleService.getVersionAll(info);
                    // Versions match case-insensitively, so "1.0-RC" finds "1.0-rc". If several
                    // entries match, findAny may return any one of them.
                    JSON_ModuleVersionInfo version = versionAll.stream().filter(v -> v.getVERSION().equalsIgnoreCase(ver)).findAny().orElse(null);

                    // An unknown version prints a localized error only, and execute still returns
                    // true.
                    if (version == null) {
                        terminal.writer().println(messageSource.getMessage("error.module.wrong.version", null, LocaleContextHolder.getLocale()));
                    } else {
                        // Shows the version's ID, its version string and the comment text from
                        // getVersionDescription.
                        String str = new AttributedStringBuilder()
                                .tabs(Arrays.asList(4, 30))
                                .style(AttributedStyle.BOLD)
                                .append(messageSource.getMessage("command.execute.module.info.version.1", null, LocaleContextHolder.getLocale()))
                                .append("\n")
                                .style(AttributedStyle.DEFAULT)
                                .append(messageSource.getMessage("field.id", null, LocaleContextHolder.getLocale()))
                                .append("\t")
                                .append(version.getID().toString())
                                .append("\n")
                                .style(AttributedStyle.DEFAULT)
                                .append(messageSource.getMessage("field.version", null, LocaleContextHolder.getLocale()))
                                .append("\t")
                                .append(version.getVERSION())
                                .append("\n")
                                .append(messageSource.getMessage("field.comment", null, LocaleContextHolder.getLocale()))
                                .append("\t")
                                .append(marketModuleService.getVersionDescription(version))
                                .toAnsi(terminal);
                        terminal.writer().println(str);
                    }

                } else if (args[1].equalsIgnoreCase("install") && args.length >= 4) {

                    // Install from the repository first resolves the entry and version exactly as
                    // infoVersion does.
                    JSON_ModuleInfo info = marketModuleService.getInfo(Long.valueOf(args[2]));
                    String ver = args[3];
                    List<JSON_ModuleVersionInfo> versionAll = marketModuleService.getVersionAll(info);
                    JSON_ModuleVersionInfo version = versionAll.stream().filter(v -> v.getVERSION().equalsIgnoreCase(ver)).findAny().orElse(null);

                    if (version == null) {
                        terminal.writer().println(messageSource.getMessage("error.module.wrong.version", null, LocaleContextHolder.getLocale()));
                    } else {

                        // Downloads the version's file bytes from the market service.
                        byte[] bytes = marketModuleService.getFile(version);
                        // Uploads those bytes to the remote side; the returned ID names the upload
                        // in the check and load calls below.
                        long fileId = FileUtils.uploadFromBytes(rmiFacade, bytes);
                        // Asks the remote side whether the upload can be imported. A blank reply
                        // lets the install go ahead; any other reply blocks it.
                        String s = rmiFacade.moduleDefinitionFacadeCheckForImport(fileId);
                        ModuleDefinitionDTO moduleDefinitionDTO = null;
                        if (StringUtils.isNotBlank(s)) {
                            // The first character is turned into a digit by subtracting '0'. For
                            // example, s = "2abc" gives 2, so case 2 prints the need-modules
                            // message with "abc" as its argument.
                            switch (s.charAt(0) - '0') {
                                case 1:
                                    terminal.writer().println(messageSource.getMessage("error.module.already.installed", null, LocaleContextHolder.getLocale()));
                                    break;
                                case 2:
                                    terminal.writer().println(messageSource.getMessage("error.module.need.modules", new Object[]{s.substring(1)}, LocaleContextHolder.getLocale()));
                                    break;
                                // Any other first character, such as '9' or a letter, prints
                                // nothing here but still blocks the install.
                                default:
                                    break;
                            }
                            // Setting bytes to null marks the install as blocked for the check
                            // below.
                            bytes = null;
                        }
                        if (bytes != null) {
                            // The catalog entry's UUID is passed as the name, while local file
                            // install passes the file name.
                            moduleDefinitionDTO = rmiFacade.moduleDefinitionFacadeLoad(info.getUUID(), fileId, false);
                        }

                        // The success message appears only when the load ran and returned a
                        // definition.
                        if (moduleDefinitionDTO != null) {
                            terminal.writer().println(
                                    messageSource.getMessage("command.execute.module.install.1", new Object[]{moduleDefinitionDTO.getName()}, LocaleContextHolder.getLocale())
                            );
                        }
                    }
                }
            } else {
                // An unknown first word, or a known one with too few words after it.
                result = false;
            }
        } else {
            // No arguments at all.
            result = false;
        }
        // false means no subcommand branch was taken; every branch that did run returns true.
        return result;
    }
}
