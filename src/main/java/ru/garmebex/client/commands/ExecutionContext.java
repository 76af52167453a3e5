/*
 * Shell commands that list the execution contexts of a module configuration and toggle one
 * context's enable flag through the RmiFacade. Both commands walk the same chain: the container by
 * name, then the module configuration inside that container, then the context. Each lookup feeds
 * its DTO into the next call. The update command takes the configuration and context names as one
 * dotted argument and splits it before the lookups. Results print in the same "name
 * isEnable=..." shape used by the other command classes.
 */
package ru.garmebex.client.commands;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.CommandMarker;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

import ru.garmebex.remote.api.dto.ContainerDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationDTO;
import ru.garmebex.remote.api.dto.execution.ExecutionContextDTO;
import ru.garmebex.remote.api.facade.RmiFacade;

@Component
public class ExecutionContext implements CommandMarker {

    private final RmiFacade rmiFacade;

    @Autowired
    public ExecutionContext(RmiFacade rmiFacade) {
        this.rmiFacade = rmiFacade;
    }

    @CliCommand(value = "executionContextFind", help = "find all execution contexts for module configuration.")
    public String find(
            @CliOption(key = "container", specifiedDefaultValue = "main", unspecifiedDefaultValue = "main",
                    help = "The container name") String containerName,
            @CliOption(key = {"", "moduleConfiguration"}, mandatory = true, help = "The configuration name") final String configurationName) {

        // The container defaults to "main", so only the configuration name has to be typed. For
        // example, executionContextFind cfg1 lists the contexts of cfg1 in "main".
        final ContainerDTO containerDTO = rmiFacade.containerFacadeFind(containerName);
        final ModuleConfigurationDTO moduleConfigurationDTO = rmiFacade.moduleConfigurationFacadeFind(containerDTO, configurationName);
        final List<ExecutionContextDTO> executionContextDTOS = rmiFacade.executionContextFacadeFind(moduleConfigurationDTO);

        final StringBuilder sb = new StringBuilder();
        sb.append("\n");

        executionContextDTOS.forEach(ec -> sb.append(toString(ec)));
        return sb.toString();
    }

    @CliCommand(value = "executionContextUpdate", help = "update execution context.")
    public String update(
            @CliOption(key = "container", specifiedDefaultValue = "main", unspecifiedDefaultValue = "main",
                    help = "The container name") String containerName,
            @CliOption(key = {"", "complexName"}, mandatory = true, help = "dot separated configuration name and execution context name") final String complexName,
            @CliOption(key = "enable", specifiedDefaultValue = "true", unspecifiedDefaultValue = "true",
                    help = "enable property value") final Boolean enable) {

        final ContainerDTO containerDTO = rmiFacade.containerFacadeFind(containerName);

        // StringUtils.split treats adjacent dots as one separator, so "cfg1..ctx" still yields two
        // parts. It returns null for a null input.
        String[] arrStr = StringUtils.split(complexName, ".");

        // Exactly two parts are accepted: "cfg1.ctx" passes, while "cfg1" or "a.b.c" skip every
        // further remote call and go to the error text.
        if (arrStr != null && arrStr.length == 2) {
            final String configurationName = arrStr[0];
            final String executionContextName = arrStr[1];

            final ModuleConfigurationDTO moduleConfigurationDTO = rmiFacade.moduleConfigurationFacadeFind(containerDTO, configurationName);
            final ExecutionContextDTO executionContextDTO = rmiFacade.executionContextFacadeFind(moduleConfigurationDTO, executionContextName);
            // The enable option defaults to true, so omitting it, or giving --enable with no
            // value, sets the context to enabled.
            executionContextDTO.setEnable(enable);
            final ExecutionContextDTO result = rmiFacade.executionContextFacadeUpdate(executionContextDTO);

            final StringBuilder sb = new StringBuilder();
            sb.append("\n");
            sb.append(toString(result));
            return sb.toString();
        } else {
            // The problem is reported as normal command output rather than thrown.
            return "wrong complexName";
        }
    }

    private String toString(final ExecutionContextDTO executionContextDTO) {
        return String.format("%s   isEnable=%b \n", executionContextDTO.getName(), executionContextDTO.getEnable());
    }
}
