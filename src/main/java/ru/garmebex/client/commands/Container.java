/*
 * Spring Shell commands that list, create, update and remove containers through the remote
 * RmiFacade. Each command that acts on one container first looks it up by name with
 * containerFacadeFind and then hands the returned DTO to the matching facade call, so the lookup
 * always comes first. The private toString helper renders every result as a "name   isEnable=..."
 * line. Output starts with a newline so it begins on a fresh shell line. The injected facade is
 * the only state the class holds.
 */
package ru.garmebex.client.commands;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.shell.core.CommandMarker;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

import ru.garmebex.remote.api.dto.ContainerDTO;
import ru.garmebex.remote.api.facade.RmiFacade;

@Component
public class Container implements CommandMarker {

    /**
     * Set once by constructor injection; every command reaches the server only through it.
     */
    private final RmiFacade rmiFacade;

    public Container(RmiFacade rmiFacade) {
        this.rmiFacade = rmiFacade;
    }

    @CliCommand(value = "containerFindRoots", help = "get all root containers.")
    public String findRoots() {

        final List<ContainerDTO> allRoot = rmiFacade.containerFacadeGetAllRoot();

        final StringBuilder sb = new StringBuilder();
        sb.append("\n");

        // An empty root list yields just the leading newline.
        allRoot.forEach(c -> sb.append(toString(c)));

        return sb.toString();
    }

    @CliCommand(value = "containerFindChilds", help = "get all childs of container.")
    public String findChilds(
            @CliOption(key = {"", "container"}, specifiedDefaultValue = "main", unspecifiedDefaultValue = "main",
                    help = "The container name") final String containerName) {

        // With no container option the name is "main", both when the key is absent and when it is
        // typed without a value.
        final ContainerDTO containerDTO = rmiFacade.containerFacadeFind(containerName);
        final List<ContainerDTO> childs = rmiFacade.containerFacadeFindChilds(containerDTO);

        final StringBuilder sb = new StringBuilder();
        sb.append("\n");

        childs.forEach(c -> sb.append(toString(c)));

        return sb.toString();
    }

    @CliCommand(value = "containerCreate", help = "create container.")
    public String create(
            @CliOption(key = "container", help = "The parent container name") final String containerName,
            @CliOption(key = {"", "name"}, specifiedDefaultValue = "main", unspecifiedDefaultValue = "main",
                    help = "The container name") final String name) {

        // A blank or absent parent name skips the lookup and sends a null parent. For example,
        // containerCreate --name a creates "a" with no parent, while containerCreate --container
        // main --name a places "a" under "main".
        final ContainerDTO parent = StringUtils.isNotBlank(containerName) ? rmiFacade.containerFacadeFind(containerName) : null;
        final ContainerDTO c = rmiFacade.containerFacadeCreate(new ContainerDTO(parent, name));

        final StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append(toString(c));

        return sb.toString();
    }

    @CliCommand(value = "containerUpdate", help = "update container.")
    public String update(
            @CliOption(key = {"", "container"}, help = "The container name") final String containerName,
            @CliOption(key = "enable", specifiedDefaultValue = "true", unspecifiedDefaultValue = "true",
                    help = "enable property value") final Boolean enable) {

        final ContainerDTO containerDTO = rmiFacade.containerFacadeFind(containerName);
        // The looked-up DTO is changed locally and sent back whole; the line printed afterwards
        // comes from the DTO the update call returns.
        containerDTO.setEnable(enable);
        final ContainerDTO c = rmiFacade.containerFacadeUpdate(containerDTO);

        final StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append(toString(c));

        return sb.toString();
    }

    @CliCommand(value = "containerRemove", help = "remove container.")
    public String remove(
            @CliOption(key = {"", "container"}, specifiedDefaultValue = "main", unspecifiedDefaultValue = "main",
                    help = "The container name") final String containerName) {

        final ContainerDTO containerDTO = rmiFacade.containerFacadeFind(containerName);
        // The removed container's DTO returned by the facade is what gets printed.
        ContainerDTO c = rmiFacade.containerFacadeRemove(containerDTO);

        final StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append(toString(c));

        return sb.toString();
    }

    private String toString(final ContainerDTO containerDTO) {
        // %b prints "true" or "false", and prints "false" for a null Boolean. The trailing newline
        // lets list commands append one entry after another.
        return String.format("%s   isEnable=%b \n", containerDTO.getName(), containerDTO.getEnable());
    }
}
