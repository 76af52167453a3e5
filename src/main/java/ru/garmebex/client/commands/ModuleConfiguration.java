/*
 * Shell commands that list the module configurations of a container and set one configuration's
 * enable flag through the RmiFacade. Both commands first resolve the container by name, defaulting
 * to "main", and pass that DTO to the configuration lookup. The update command changes the found
 * DTO and sends it back. It prints what the facade returns in the same "name   isEnable=..."
 * format used elsewhere.
 */
package ru.garmebex.client.commands;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.CommandMarker;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

import ru.garmebex.remote.api.dto.ContainerDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationDTO;
import ru.garmebex.remote.api.facade.RmiFacade;

@Component
public class ModuleConfiguration implements CommandMarker {

    private final RmiFacade rmiFacade;

    @Autowired
    public ModuleConfiguration(RmiFacade rmiFacade) {
        this.rmiFacade = rmiFacade;
    }

    @CliCommand(value = "moduleConfigurationFind", help = "find all module configurations for container.")
    public String find(
            @CliOption(key = {"", "container"}, specifiedDefaultValue = "main", unspecifiedDefaultValue = "main",
                    help = "The container name") String containerName) {

        // The container name may be given positionally or as --container; without it, "main" is
        // used.
        final ContainerDTO containerDTO = rmiFacade.containerFacadeFind(containerName);
        // This overload takes only the container and returns all its configurations; update uses
        // the two-argument form to find one configuration by name.
        final List<ModuleConfigurationDTO> moduleConfigurationDTOS = rmiFacade.moduleConfigurationFacadeFind(containerDTO);

        final StringBuilder sb = new StringBuilder();
        sb.append("\n");

        // An empty list prints only the leading newline.
        moduleConfigurationDTOS.forEach(c -> sb.append(toString(c)));
        return sb.toString();
    }

    @CliCommand(value = "moduleConfigurationUpdate", help = "update module configuration.")
    public String update(
            @CliOption(key = "container", specifiedDefaultValue = "main", unspecifiedDefaultValue = "main",
                    help = "The container name") String containerName,
            @CliOption(key = {"", "name"}, mandatory = true, help = "The module configuration name") final String moduleConfigurationName,
            @CliOption(key = "enable", specifiedDefaultValue = "true", unspecifiedDefaultValue = "true",
                    help = "enable property value") final Boolean enable) {

        final ContainerDTO containerDTO = rmiFacade.containerFacadeFind(containerName);
        // The configuration name is mandatory and is looked up only inside the resolved container.
        final ModuleConfigurationDTO moduleConfigurationDTO = rmiFacade.moduleConfigurationFacadeFind(containerDTO, moduleConfigurationName);
        // The enable option defaults to true, so omitting it re-enables the configuration.
        moduleConfigurationDTO.setEnable(enable);

        final ModuleConfigurationDTO result = rmiFacade.moduleConfigurationFacadeUpdate(moduleConfigurationDTO);

        final StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append(toString(result));
        return sb.toString();
    }

    private String toString(final ModuleConfigurationDTO moduleConfigurationDTO) {
        // %b prints "false" for a null Boolean, and the trailing newline keeps each entry on its
        // own line.
        return String.format("%s   isEnable=%b \n", moduleConfigurationDTO.getName(), moduleConfigurationDTO.getEnable());
    }
}
