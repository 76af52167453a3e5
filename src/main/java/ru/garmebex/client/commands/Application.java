/*
 * Spring Shell commands that inspect and change server-side applications through the RMI facade.
 * Each command looks the application up by name, calls one or more facade operations and returns
 * text for the shell to print. The genName helpers build dotted names of the form configuration
 * name, SEPARATOR, item name. They are used both to display execution contexts and settings and to
 * match the name a user passes to applicationSettingChange, so the names shown and the names
 * accepted stay the same. Facade exceptions and the helpers' IllegalArgumentException propagate
 * out of the command methods unchanged.
 */
package ru.garmebex.client.commands;

import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.CommandMarker;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

import ru.garmebex.remote.api.dto.app.ApplicationDTO;
import ru.garmebex.remote.api.dto.app.ApplicationSettingDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationSettingDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationVariableDTO;
import ru.garmebex.remote.api.dto.execution.ExecutionContextDTO;
import ru.garmebex.remote.api.facade.RmiFacade;

@Component
public class Application implements CommandMarker {

    /**
     * Joins the configuration name and the item name in genName, e.g. configuration "db" and
     * setting "url" give "db.url".
     */
    public static final String SEPARATOR = ".";

    private final RmiFacade rmiFacade;

    @Autowired
    public Application(RmiFacade rmiFacade) {
        this.rmiFacade = rmiFacade;
    }

    @CliCommand(value = "applicationList", help = "list application.")
    public String applicationList() throws JAXBException {
        // Each name is followed by a space and a newline; an empty list gives an empty string.
        final List<ApplicationDTO> all = rmiFacade.applicationFacadeGetAll();
        return all.stream()
                .map(a -> String.format("%s \n", a.getName()))
                .collect(Collectors.joining());
    }

    @CliCommand(value = "applicationStatus", help = "application status.")
    public String applicationStatus(
            @CliOption(key = {"", "application"}, mandatory = true, help = "The application name") final String applicationName
    ) throws JAXBException {

        final ApplicationDTO applicationDTO = rmiFacade.applicationFacadeFindByName(applicationName);

        final StringBuilder sb = new StringBuilder();
        sb.append("name=");
        sb.append(applicationDTO.getName());
        sb.append("\n");
        // Each execution-context list and the settings list are printed through genName, indented
        // by seven spaces. An entry without a configuration or with a blank name makes genName
        // throw, and the whole status command fails.
        sb.append("container="); sb.append(applicationDTO.getContainer().getName()); sb.append("\n");
        sb.append("executionContextsForPostInstall:\n");
        applicationDTO.getExecutionContextsForPostInstall().forEach(ec -> sb.append(String.format("       %s\n", genName(ec))));
        sb.append("executionContextsForStart:\n");
        applicationDTO.getExecutionContextsForStart().forEach(ec -> sb.append(String.format("       %s\n", genName(ec))));
        sb.append("executionContextsForPreStop:\n");
        applicationDTO.getExecutionContextsForPreStop().forEach(ec -> sb.append(String.format("       %s\n", genName(ec))));
        sb.append("executionContextsForPreRemove:\n");
        applicationDTO.getExecutionContextsForPreRemove().forEach(ec -> sb.append(String.format("       %s\n", genName(ec))));
        sb.append("settings:\n");
        applicationDTO.getSettings().forEach(s -> sb.append(String.format("       %s\n", genName(s))));
        sb.append("enable="); sb.append(applicationDTO.getEnable()); sb.append("\n");
        sb.append("created="); sb.append(applicationDTO.getCreated()); sb.append("\n");
        // isWork needs a separate facade call, made after all the other fields have been appended.
        sb.append("isWork="); sb.append(rmiFacade.applicationFacadeIsWork(applicationDTO).toString()); sb.append("\n");

        return sb.toString();
    }

    @CliCommand(value = "applicationStart", help = "start application.")
    public String applicationStart(
            @CliOption(key = {"", "application"}, mandatory = true, help = "The application name") final String applicationName
    ) throws JAXBException {

        final ApplicationDTO applicationDTO = rmiFacade.applicationFacadeFindByName(applicationName);
        // The start result is returned as text through String.valueOf, so a null result prints as
        // "null".
        return String.valueOf(rmiFacade.applicationFacadeStart(applicationDTO));
    }

    @CliCommand(value = "applicationStop", help = "stop application.")
    public String applicationStop(
            @CliOption(key = {"", "application"}, mandatory = true, help = "The application name") final String applicationName
    ) throws JAXBException {

        final ApplicationDTO applicationDTO = rmiFacade.applicationFacadeFindByName(applicationName);
        rmiFacade.applicationFacadeStopAll(applicationDTO, true);

        // "ok" is returned only after the stop call has completed without throwing.
        return "ok";
    }

    @CliCommand(value = "applicationRemove", help = "remove application.")
    public String applicationRemove(
            @CliOption(key = {"", "application"}, mandatory = true, help = "The application name") final String applicationName
    ) throws JAXBException {

        final ApplicationDTO applicationDTO = rmiFacade.applicationFacadeFindByName(applicationName);
        rmiFacade.applicationFacadeRemove(applicationDTO);

        return "ok";
    }

    @CliCommand(value = "applicationSettingChange", help = "change application setting.")
    public String applicationSettingChange(
            @CliOption(key = {"", "application"}, mandatory = true, help = "The application name") final String applicationName,
            @CliOption(key = "name", mandatory = true, help = "setting name") final String settingName,
            @CliOption(key = "value", mandatory = true, help = "setting value") final String value
    ) throws JAXBException {
        final ApplicationDTO applicationDTO = rmiFacade.applicationFacadeFindByName(applicationName);
        // The user's name is matched against each setting's genName, so it must be written as
        // configuration.name, e.g. db.url. The first match wins, and no match throws
        // RuntimeException.
        final ApplicationSettingDTO first = applicationDTO.getSettings().stream().filter(s -> genName(s).equals(settingName)).findFirst()
                .orElseThrow(() -> new RuntimeException("ApplicationSetting not find"));
        // A match implies that the setting or the variable is present, and the setting takes
        // priority, just as in genName. The entry is fetched again by id, and the value is set on
        // the fetched DTO rather than on the copy nested in the application.
        if (first.getSetting() != null) {
            final ModuleConfigurationSettingDTO moduleConfigurationSettingDTO = rmiFacade.moduleConfigurationSettingFacadeFindOne(first.getSetting().getId());
            moduleConfigurationSettingDTO.setValue(value);
            rmiFacade.moduleConfigurationSettingFacadeChange(moduleConfigurationSettingDTO);
        } else if (first.getVariable() != null) {
            final ModuleConfigurationVariableDTO moduleConfigurationVariableDTO = rmiFacade.moduleConfigurationVariableFacadeFindOne(first.getVariable().getId());
            moduleConfigurationVariableDTO.setValue(value);
            rmiFacade.moduleConfigurationVariableFacadeCreateOrChange(moduleConfigurationVariableDTO);
        }

        return "ok";
    }

    /**
     * Qualified name of an execution context: its configuration's name followed by the context's
     * own name.
     */
    public static String genName(ExecutionContextDTO executionContextDTO) {
        if ((executionContextDTO == null) || (executionContextDTO.getConfiguration() == null))
            throw new IllegalArgumentException();
        return genName(executionContextDTO.getConfiguration().getName(), executionContextDTO.getName());
    }

    public static String genName(ModuleConfigurationSettingDTO moduleConfigurationSettingDTO) {
        if ((moduleConfigurationSettingDTO == null) || (moduleConfigurationSettingDTO.getConfiguration() == null))
            throw new IllegalArgumentException();
        return genName(moduleConfigurationSettingDTO.getConfiguration().getName(), moduleConfigurationSettingDTO.getName());
    }

    public static String genName(ModuleConfigurationVariableDTO moduleConfigurationVariableDTO) {
        if ((moduleConfigurationVariableDTO == null) || (moduleConfigurationVariableDTO.getConfiguration() == null))
            throw new IllegalArgumentException();
        return genName(moduleConfigurationVariableDTO.getConfiguration().getName(), moduleConfigurationVariableDTO.getName());
    }

    /**
     * A setting entry wraps either a configuration setting or a variable. The setting is preferred
     * when both are present, and an entry with neither throws IllegalArgumentException.
     */
    public static String genName(ApplicationSettingDTO applicationSettingDTO) {
        if (applicationSettingDTO == null)
            throw new IllegalArgumentException();
        if (applicationSettingDTO.getSetting() != null)
            return genName(applicationSettingDTO.getSetting());
        if (applicationSettingDTO.getVariable() != null)
            return genName(applicationSettingDTO.getVariable());
        throw new IllegalArgumentException();
    }

    /**
     * Both parts are trimmed and must not be blank, e.g. " db " and "url" give "db.url", while an
     * empty or null part throws IllegalArgumentException.
     */
    public static String genName(String mainName, String subName) {
        if ((mainName == null) || (mainName.trim().length() == 0) || (subName == null) || (subName.trim().length() == 0))
            throw new IllegalArgumentException();
        return String.format("%s%s%s", mainName.trim(), SEPARATOR, subName.trim());
    }

}
