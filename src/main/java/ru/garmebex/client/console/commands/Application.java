/*
 * Implements the console "application" command, which manages applications on a remote server
 * through RmiFacade and browses a market repository through MarketApplicationService. The shell
 * reads the command name, help text and completers from this bean, then calls execute with the
 * parsed arguments. execute branches on the first argument (and, for "repository", on the second)
 * and writes localized output, built with MessageSource and JLine attributed strings, to the
 * terminal. Both the local and the repository listings are printed as an indented tree by the same
 * recursive helper. Ids given on the command line are parsed with Long.valueOf, so a non-numeric
 * id ends the command with a NumberFormatException.
 */
package ru.garmebex.client.console.commands;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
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
import ru.garmebex.client.market.dto.JSON_ApplicationInfo;
import ru.garmebex.client.market.dto.JSON_ApplicationVersionInfo;
import ru.garmebex.client.market.service.MarketApplicationService;
import ru.garmebex.client.utils.FileUtils;
import ru.garmebex.remote.api.dto.app.ApplicationDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationSettingDTO;
import ru.garmebex.remote.api.dto.execution.ExecutionContextDTO;
import ru.garmebex.remote.api.dto.utils.MessageDTO;
import ru.garmebex.remote.api.facade.RmiFacade;

/**
 * Spring bean that implements ICommand for "application"; it holds no mutable state, and each call
 * works only on its arguments and the three injected services.
 */
@Component
public class Application implements ICommand {

    /**
     * Joins a configuration name and a sub-name in the genName helpers, giving "main.sub".
     */
    private static final String SEPARATOR = ".";

    /**
     * Remote server gateway used for listing, lookup, start, stop, remove, file upload and import
     * of installed applications.
     */
    private final RmiFacade rmiFacade;
    /**
     * Source of every user-visible string; lookups use the locale from LocaleContextHolder at call
     * time.
     */
    private final MessageSource messageSource;
    /**
     * Client for the application market, used only by the "repository" sub-commands to list
     * entries, read details and versions, and download version files.
     */
    private final MarketApplicationService marketApplicationService;

    /**
     * Constructor injection; all three collaborators are required and are stored in final fields.
     */
    @Autowired
    public Application(RmiFacade rmiFacade,
                       MessageSource messageSource,
                       MarketApplicationService marketApplicationService) {
        this.rmiFacade = rmiFacade;
        this.messageSource = messageSource;
        this.marketApplicationService = marketApplicationService;
    }

    /**
     * Command word the shell matches; the completers below repeat it as their first token.
     */
    @Override
    public String getName() {
        return "application";
    }

    /**
     * One-line description taken from the message key "command.info.application" in the current
     * locale.
     */
    @Override
    public String getInfo(Terminal terminal) {
        return messageSource.getMessage("command.info.application", null, LocaleContextHolder.getLocale());
    }

    /**
     * Builds multi-line help text with tab stops at columns 4 and 30: a bold header from key 1,
     * then one line per sub-command with a plain label and a green description. Label/description
     * key pairs run 2..15, then 18..23, and the 16/17 pair comes last, so that is the printed
     * order. Style is reset to default before the ANSI conversion so later terminal output is not
     * left green.
     */
    @Override
    public String getHelp(Terminal terminal) {
        return new AttributedStringBuilder()
                .tabs(Arrays.asList(4, 30))
                .style(AttributedStyle.DEFAULT)
                .style(AttributedStyle.BOLD)
                .append(messageSource.getMessage("command.help.application.1", null, LocaleContextHolder.getLocale()))
                .append("\n").style(AttributedStyle.DEFAULT)
                .append("\t").append(messageSource.getMessage("command.help.application.2", null, LocaleContextHolder.getLocale()))
                .append("\t").style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN)).append(messageSource.getMessage("command.help.application.3", null, LocaleContextHolder.getLocale()))
                .append("\n").style(AttributedStyle.DEFAULT)
                .append("\t").append(messageSource.getMessage("command.help.application.4", null, LocaleContextHolder.getLocale()))
                .append("\t").style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN)).append(messageSource.getMessage("command.help.application.5", null, LocaleContextHolder.getLocale()))
                .append("\n").style(AttributedStyle.DEFAULT)
                .append("\t").append(messageSource.getMessage("command.help.application.6", null, LocaleContextHolder.getLocale()))
                .append("\t").style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN)).append(messageSource.getMessage("command.help.application.7", null, LocaleContextHolder.getLocale()))
                .append("\n").style(AttributedStyle.DEFAULT)
                .append("\t").append(messageSource.getMessage("command.help.application.8", null, LocaleContextHolder.getLocale()))
                .append("\t").style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN)).append(messageSource.getMessage("command.help.application.9", null, LocaleContextHolder.getLocale()))
                .append("\n").style(AttributedStyle.DEFAULT)
                .append("\t").append(messageSource.getMessage("command.help.application.10", null, LocaleContextHolder.getLocale()))
                .append("\t").style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN)).append(messageSource.getMessage("command.help.application.11", null, LocaleContextHolder.getLocale()))
                .append("\n").style(AttributedStyle.DEFAULT)
                .append("\t").append(messageSource.getMessage("command.help.application.12", null, LocaleContextHolder.getLocale()))
                .append("\t").style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN)).append(messageSource.getMessage("command.help.application.13", null, LocaleContextHolder.getLocale()))
                .append("\n").style(AttributedStyle.DEFAULT)
                .append("\t").append(messageSource.getMessage("command.help.application.14", null, LocaleContextHolder.getLocale()))
                .append("\t").style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN)).append(messageSource.getMessage("command.help.application.15", null, LocaleContextHolder.getLocale()))
                .append("\n").style(AttributedStyle.DEFAULT)
                .append("\t").append(messageSource.getMessage("command.help.application.18", null, LocaleContextHolder.getLocale()))
                .append("\t").style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN)).append(messageSource.getMessage("command.help.application.19", null, LocaleContextHolder.getLocale()))
                .append("\n").style(AttributedStyle.DEFAULT)
                .append("\t").append(messageSource.getMessage("command.help.application.20", null, LocaleContextHolder.getLocale()))
                .append("\t").style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN)).append(messageSource.getMessage("command.help.application.21", null, LocaleContextHolder.getLocale()))
                .append("\n").style(AttributedStyle.DEFAULT)
                .append("\t").append(messageSource.getMessage("command.help.application.22", null, LocaleContextHolder.getLocale()))
                .append("\t").style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN)).append(messageSource.getMessage("command.help.application.23", null, LocaleContextHolder.getLocale()))
                .append("\n").style(AttributedStyle.DEFAULT)
                .append("\t").append(messageSource.getMessage("command.help.application.16", null, LocaleContextHolder.getLocale()))
                .append("\t").style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN)).append(messageSource.getMessage("command.help.application.17", null, LocaleContextHolder.getLocale()))
                // Reset
                .style(AttributedStyle.DEFAULT)
                .toAnsi(terminal);
    }

    @Override
    public List<Completer> getCompleterList() {
        return List.of(
                new AggregateCompleter(new ArgumentCompleter(new StringsCompleter("application"),
                        new StringsCompleter(
                                "--help",
                                "/?",
                                "list",
                                "info",
                                "start",
                                "stop",
                                "remove"),
                        NullCompleter.INSTANCE),
                        new ArgumentCompleter(new StringsCompleter("application"),
                        new StringsCompleter("install"),
                        new Completers.FileNameCompleter(),
                        NullCompleter.INSTANCE),
                        new ArgumentCompleter(new StringsCompleter("application"),
                                new StringsCompleter("repository"),
                                new StringsCompleter(
                                        "list",
                                        "info",
                                        "listVersions",
                                        "infoVersion",
                                        "install"),
                                NullCompleter.INSTANCE))
        );
    }

    /**
     * Runs one invocation and returns true when a sub-command was recognized. It returns false for
     * no arguments, an unknown first word, or a known word with too few arguments; e.g.
     * "application info" with no id fails the length check and ends in the final else. Errors from
     * the remote or market services and from number parsing are thrown to the caller.
     */
    @Override
    public boolean execute(Builtins.CommandInput ci) throws Exception {
        // Starts as true and is cleared only in the two "not handled" paths; a "repository" call
        // with an unknown second word still returns true and prints nothing.
        boolean result = true;
        Terminal terminal = ci.terminal();
        String[] args = ci.args();

        // A null or empty argument array means no sub-command was given.
        if(args == null || args.length == 0) {
            result = false;
        } else {
            if (args[0].equalsIgnoreCase("list")) {
                // Tab stops at columns 4 and 10 line up the id column and the name column in the
                // tree.
                AttributedStringBuilder asb = new AttributedStringBuilder().tabs(Arrays.asList(4, 10));
                // Splits all installed applications into roots (no parent) and children; each root
                // is printed and then its descendants are found recursively in the child list.
                // Example: A(id 1) and B(id 2, parent 1) print "1\tA", then "\t2\tB".
                List<ApplicationDTO> applicationDTOS = rmiFacade.applicationFacadeGetAll();
                List<ApplicationDTO> rootApps = applicationDTOS.stream().filter(a -> a.getParent()==null).collect(Collectors.toList());
                List<ApplicationDTO> notRootApps = applicationDTOS.stream().filter(a -> a.getParent()!=null).collect(Collectors.toList());
                rootApps.forEach(a -> printApplicationInfoSmall(asb, "", a, notRootApps));
                terminal.writer().print(asb.toAnsi(terminal));
            } else if (args[0].equalsIgnoreCase("info") && args.length >= 2) {
                // Looks up one installed application by the numeric id in args[1] and prints its
                // fields one per line under a bold header.
                ApplicationDTO applicationDTO = rmiFacade.applicationFacadeFindOne(Long.valueOf(args[1]));
                String str = new AttributedStringBuilder().tabs(Arrays.asList(4, 30))
                        .style(AttributedStyle.BOLD)
                        .append(messageSource.getMessage("command.execute.application.info.1", null, LocaleContextHolder.getLocale()))
                        .append("\n").style(AttributedStyle.DEFAULT)
                        .append(messageSource.getMessage("command.execute.application.info.2", null, LocaleContextHolder.getLocale())).append("\t")
                        .append("\t").append(applicationDTO.getName())
                        .append("\n").append(messageSource.getMessage("command.execute.application.info.3", null, LocaleContextHolder.getLocale())).append("\t")
                        .append(applicationDTO.getVer())
                        .append("\n").append(messageSource.getMessage("field.author", null, LocaleContextHolder.getLocale())).append("\t")
                        .append(applicationDTO.getAuthor())
                        .append("\n").append(messageSource.getMessage("field.contacts", null, LocaleContextHolder.getLocale())).append("\t")
                        .append(applicationDTO.getContacts())
                        .append("\n").append(messageSource.getMessage("field.home.page", null, LocaleContextHolder.getLocale())).append("\t")
                        .append(applicationDTO.getHomePage())
                        .append("\n").append(messageSource.getMessage("field.copyright.and.license", null, LocaleContextHolder.getLocale())).append("\t")
                        .append(Optional.ofNullable(rmiFacade.messageFacadeGetApplicationCopyrightAndLicense(applicationDTO, LocaleContextHolder.getLocale().getLanguage()))
                                    .map(MessageDTO::getValue).orElse(""))
                        .append("\n").append(messageSource.getMessage("command.execute.application.info.4", null, LocaleContextHolder.getLocale())).append("\t")
                        .append((applicationDTO.getParent()!=null?applicationDTO.getParent().getName():""))
                        .append("\n").append(messageSource.getMessage("command.execute.application.info.5", null, LocaleContextHolder.getLocale())).append("\t")
                        .append(applicationDTO.getContainer().getName())
                        .append("\n").append(messageSource.getMessage("command.execute.application.info.6", null, LocaleContextHolder.getLocale())).append("\t")
                        .append(applicationDTO.getEnable().toString())
                        .append("\n").append(messageSource.getMessage("command.execute.application.info.7", null, LocaleContextHolder.getLocale())).append("\t")
                        .append(applicationDTO.getAutoStartUp().toString())
                        .append("\n").append(messageSource.getMessage("command.execute.application.info.8", null, LocaleContextHolder.getLocale())).append("\t")
                        .append(applicationDTO.getCreated().toString())
                        .append("\n").append(messageSource.getMessage("command.execute.application.info.9", null, LocaleContextHolder.getLocale())).append("\t")
                        .append(rmiFacade.applicationFacadeIsWork(applicationDTO).toString())
                        .toAnsi(terminal);
                terminal.writer().println(str);
            } else if (args[0].equalsIgnoreCase("start") && args.length >= 2) {
                ApplicationDTO applicationDTO = rmiFacade.applicationFacadeFindOne(Long.valueOf(args[1]));
                Long threadId = rmiFacade.applicationFacadeStart(applicationDTO);
                terminal.writer().println(messageSource.getMessage("command.execute.application.start.1", new Object[]{applicationDTO.getName(), threadId}, LocaleContextHolder.getLocale()));
            } else if (args[0].equalsIgnoreCase("stop") && args.length >= 2) {
                ApplicationDTO applicationDTO = rmiFacade.applicationFacadeFindOne(Long.valueOf(args[1]));
                rmiFacade.applicationFacadeStopAll(applicationDTO, true);
                terminal.writer().println(messageSource.getMessage("command.execute.application.stop.1", new Object[]{applicationDTO.getName()}, LocaleContextHolder.getLocale()));
            } else if (args[0].equalsIgnoreCase("install") && args.length >= 2) {
                File file = new File(args[1]);
                if(file.exists() && file.isFile()) {
                    ApplicationDTO applicationDTO =
                            rmiFacade.applicationFacadeImportApplication(
                                    FileUtils.uploadFromFile(rmiFacade, file),
                                    false,
                                    null);
                    terminal.writer().println(messageSource.getMessage("command.execute.application.install.1", new Object[]{applicationDTO.getName()}, LocaleContextHolder.getLocale()));
                } else {
                    throw new IllegalArgumentException("fileName");
                }
            } else if (args[0].equalsIgnoreCase("remove") && args.length >= 2) {
                ApplicationDTO applicationDTO = rmiFacade.applicationFacadeFindOne(Long.valueOf(args[1]));
                rmiFacade.applicationFacadeRemove(applicationDTO);
                terminal.writer().println(messageSource.getMessage("command.execute.application.remove.1", new Object[]{applicationDTO.getName()}, LocaleContextHolder.getLocale()));
            } else if (args[0].equalsIgnoreCase("repository") && args.length >= 2) {
                if (args[1].equalsIgnoreCase("list")) {
                    // Tab stops match the local "list" output so both trees look alike.
                    AttributedStringBuilder asb = new AttributedStringBuilder().tabs(Arrays.asList(4, 10));
                    // An optional third argument is parsed as a parent id and passed to the market
                    // query; without it null is passed.
                    Long parentId = args.length >= 3 ? Long.valueOf(args[2]) : null;
                    // Fetches market entries in a single call, with 0 and Integer.MAX_VALUE as the
                    // last two arguments.
                    List<JSON_ApplicationInfo> all = marketApplicationService.getInfoList("", parentId, 0, Integer.MAX_VALUE);
                    // Wraps each market entry in an ApplicationDTO holding only id and name, so
                    // the same tree printer as the local list can be reused.
                    List<ApplicationDTO> applicationDTOS = all.stream().map(marketInfo -> new ApplicationDTO(marketInfo.getID(), null, null, marketInfo.getNAME())).collect(Collectors.toList());
                    // Links each child to its parent by matching PARENT_ID against the ids in this
                    // result. Entries with a null or non-positive PARENT_ID, or whose parent is
                    // not in the list, keep a null parent and are printed as roots. Each link is
                    // found by a linear scan, so the cost grows with the square of the entry
                    // count.
                    all.stream().filter(marketInfo -> marketInfo.getPARENT_ID() != null && marketInfo.getPARENT_ID() > 0)
                            .forEach(marketInfo ->
                                    applicationDTOS.stream().filter(a -> a.getId().equals(marketInfo.getPARENT_ID()))
                                            .findAny()
                                            .ifPresent(a ->
                                                    applicationDTOS.stream()
                                                            .filter(child -> child.getId().equals(marketInfo.getID()))
                                                            .findAny()
                                                            .ifPresent(child ->
                                                                    child.setParent(a))));
                    // Same root/child split and recursive printing as the local "list" branch, now
                    // over the linked market entries.
                    List<ApplicationDTO> rootApps = applicationDTOS.stream().filter(a -> a.getParent()==null).collect(Collectors.toList());
                    List<ApplicationDTO> notRootApps = applicationDTOS.stream().filter(a -> a.getParent()!=null).collect(Collectors.toList());
                    rootApps.forEach(a -> printApplicationInfoSmall(asb, "", a, notRootApps));
                    terminal.writer().print(asb.toAnsi(terminal));
                } else if (args[1].equalsIgnoreCase("info") && args.length >= 3) {
                    JSON_ApplicationInfo info = marketApplicationService.getInfo(Long.valueOf(args[2]));
                    String str = new AttributedStringBuilder().tabs(Arrays.asList(4, 30))
                            .style(AttributedStyle.BOLD)
                            .append(messageSource.getMessage("command.execute.application.info.1", null, LocaleContextHolder.getLocale()))
                            .append("\n").style(AttributedStyle.DEFAULT)
                            .append(messageSource.getMessage("command.execute.application.info.id", null, LocaleContextHolder.getLocale())).append("\t")
                            .append(String.valueOf(info.getID()))
                            .append("\n").style(AttributedStyle.DEFAULT)
                            .append(messageSource.getMessage("command.execute.application.info.2", null, LocaleContextHolder.getLocale())).append("\t")
                            .append("\t").append(info.getNAME())
                            .append("\n").append(messageSource.getMessage("command.execute.application.info.10", null, LocaleContextHolder.getLocale())).append("\t")
                            .append(info.getAUTHOR())
                            .append("\n").append(messageSource.getMessage("command.execute.application.info.11", null, LocaleContextHolder.getLocale())).append("\t")
                            .append(info.getCONTACTS())
                            .append("\n").append(messageSource.getMessage("command.execute.application.info.12", null, LocaleContextHolder.getLocale())).append("\t")
                            .append(info.getHOMEPAGE())
                            .append("\n").append(messageSource.getMessage("command.execute.application.info.15", null, LocaleContextHolder.getLocale())).append("\t")
                            .append(info.getCATEGORIES())
                            .append("\n").append(messageSource.getMessage("field.description", null, LocaleContextHolder.getLocale())).append("\t")
                            .append(marketApplicationService.getInfoDescription(info))
                            .toAnsi(terminal);
                    terminal.writer().println(str);
                } else if (args[1].equalsIgnoreCase("listVersions") && args.length >= 3) {
                    JSON_ApplicationInfo info = marketApplicationService.getInfo(Long.valueOf(args[2]));
                    List<JSON_ApplicationVersionInfo> versionAll = marketApplicationService.getVersionAll(info);
                    AttributedStringBuilder asb = new AttributedStringBuilder().tabs(Arrays.asList(4, 30));
                    versionAll.forEach(versionInfo -> asb.append("\t").append(versionInfo.getVERSION()).append("\n"));
                    terminal.writer().print(asb.toAnsi(terminal));
                } else if (args[1].equalsIgnoreCase("infoVersion") && args.length >= 4) {
                    JSON_ApplicationInfo info = marketApplicationService.getInfo(Long.valueOf(args[2]));
                    String ver = args[3];
                    List<JSON_ApplicationVersionInfo> versionAll = marketApplicationService.getVersionAll(info);
                    JSON_ApplicationVersionInfo version = versionAll.stream().filter(v -> v.getVERSION().equalsIgnoreCase(ver)).findAny().orElse(null);
                    // An unknown version prints a localized error and still counts as a handled
                    // command.
                    if (version == null) {
                        terminal.writer().println(messageSource.getMessage("error.application.wrong.version", null, LocaleContextHolder.getLocale()));
                    } else {
                        // Shows the version's id, version string and description, the last fetched
                        // from the market service.
                        String str = new AttributedStringBuilder().tabs(Arrays.asList(4, 30))
                                .style(AttributedStyle.BOLD)
                                .append(messageSource.getMessage("command.execute.application.info.version.1", null, LocaleContextHolder.getLocale()))
                                .append("\n").style(AttributedStyle.DEFAULT)
                                .append(messageSource.getMessage("field.id", null, LocaleContextHolder.getLocale())).append("\t")
                                .append(version.getID().toString())
                                .append("\n").style(AttributedStyle.DEFAULT)
                                .append(messageSource.getMessage("field.version", null, LocaleContextHolder.getLocale())).append("\t")
                                .append(version.getVERSION())
                                .append("\n").append(messageSource.getMessage("field.comment", null, LocaleContextHolder.getLocale())).append("\t")
                                .append(marketApplicationService.getVersionDescription(version))
                                .toAnsi(terminal);
                        terminal.writer().println(str);
                    }
                } else if (args[1].equalsIgnoreCase("install") && args.length >= 4) {
                    JSON_ApplicationInfo info = marketApplicationService.getInfo(Long.valueOf(args[2]));
                    String ver = args[3];
                    List<JSON_ApplicationVersionInfo> versionAll = marketApplicationService.getVersionAll(info);
                    JSON_ApplicationVersionInfo version = versionAll.stream().filter(v -> v.getVERSION().equalsIgnoreCase(ver)).findAny().orElse(null);
                    if (version == null) {
                        terminal.writer().println(messageSource.getMessage("error.application.wrong.version", null, LocaleContextHolder.getLocale()));
                    } else {
                        // Downloads the version file as bytes and uploads them; the returned file
                        // id is used by both the check and the import.
                        byte[] bytes = marketApplicationService.getFile(version);
                        long fileId = FileUtils.uploadFromBytes(rmiFacade, bytes);
                        // The check returns a status string; a blank result means the import may
                        // proceed.
                        String s = rmiFacade.applicationFacadeCheckForImport(fileId, false);
                        ApplicationDTO applicationDTO = null;
                        // A non-blank status aborts the install, and its first character picks the
                        // message: '1' already installed, '2' parent needed (text from index 2
                        // on), '3' modules needed (text from index 1 on). Any other first
                        // character prints nothing and still aborts.
                        if (StringUtils.isNotBlank(s)) {
                            switch (s.charAt(0)) {
                                case '1':
                                    terminal.writer().println(messageSource.getMessage("error.application.already.installed", null, LocaleContextHolder.getLocale()));
                                    break;
                                case '2':
                                    terminal.writer().println(messageSource.getMessage("error.application.need.parent", new Object[]{s.substring(2)}, LocaleContextHolder.getLocale()));
                                    break;
                                case '3':
                                    terminal.writer().println(messageSource.getMessage("error.application.need.modules", new Object[]{s.substring(1)}, LocaleContextHolder.getLocale()));
                                    break;
                            }
                            // Clearing bytes is the signal that stops the import below; the
                            // uploaded file id is not used again.
                            bytes = null;
                        }
                        // Import runs only when the check returned a blank status.
                        if (bytes != null) {
                            applicationDTO = rmiFacade.applicationFacadeImportApplication(fileId, false, null);
                        }
                        // The success message is printed only when an import ran and returned an
                        // application.
                        if (applicationDTO != null)
                            terminal.writer().println(messageSource.getMessage("command.execute.application.install.1", new Object[]{applicationDTO.getName()}, LocaleContextHolder.getLocale()));
                    }
                }
            } else {
                // Unknown first word, or too few arguments for it, leaves the command unhandled.
                result = false;
            }
        }
        return result;
    }

    /**
     * Appends one "id<TAB>name" line prefixed by startLine, then recurses into each entry of
     * notRoot whose parent id equals this id, adding one more tab to the prefix for each level.
     * Every entry of notRoot has a non-null parent, as the callers build it by filtering on that,
     * so getParent().getId() is safe to call. With an empty child list only the line itself is
     * written.
     */
    private void printApplicationInfoSmall(AttributedStringBuilder asb, String startLine, ApplicationDTO applicationDTO, List<ApplicationDTO> notRoot) {
        asb.append(startLine).append(applicationDTO.getId().toString()).append("\t").append(applicationDTO.getName());
        asb.append("\n");
        if(CollectionUtils.isNotEmpty(notRoot)) {
            notRoot.stream().filter(a -> applicationDTO.getId().equals(a.getParent().getId()))
                    .forEach(a -> printApplicationInfoSmall(asb, startLine+"\t", a, notRoot));
        }
    }

    /**
     * Builds "configurationName.contextName" for an execution context, using the string helper
     * below; throws IllegalArgumentException when the context or its configuration is null.
     */
    private static String genName(ExecutionContextDTO executionContextDTO) {
        if(executionContextDTO == null || executionContextDTO.getConfiguration() == null) {
            throw new IllegalArgumentException();
        }
        return genName(executionContextDTO.getConfiguration().getName(), executionContextDTO.getName());
    }

    /**
     * Builds "configurationName.settingName" for a module configuration setting in the same way,
     * with the same null checks.
     */
    private static String genName(ModuleConfigurationSettingDTO moduleConfigurationSettingDTO) {
        if(moduleConfigurationSettingDTO == null || moduleConfigurationSettingDTO.getConfiguration() == null) {
            throw new IllegalArgumentException();
        }
        return genName(moduleConfigurationSettingDTO.getConfiguration().getName(), moduleConfigurationSettingDTO.getName());
    }

    /**
     * Trims both parts and joins them with SEPARATOR; e.g. "cfg " and " ctx" give "cfg.ctx". A
     * null or whitespace-only part throws IllegalArgumentException instead of producing a name
     * with an empty side.
     */
    private static String genName(String mainName, String subName) {
        if (mainName == null || mainName.trim().length() == 0 || subName == null || subName.trim().length() == 0) {
            throw new IllegalArgumentException();
        }
        return String.format("%s%s%s", mainName.trim(), SEPARATOR, subName.trim());
    }
}
