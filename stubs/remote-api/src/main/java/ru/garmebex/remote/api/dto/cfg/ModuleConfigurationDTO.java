/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.dto.cfg;

import ru.garmebex.remote.api.dto.ContainerDTO;
import ru.garmebex.remote.api.dto.EntityDTO;
import ru.garmebex.remote.api.dto.module.ModuleDefinitionDTO;

/**
 * A configuration of a module inside a container.
 */
public class ModuleConfigurationDTO extends EntityDTO {
    private ContainerDTO container;
    private ModuleDefinitionDTO moduleDefinition;
    private String name;
    private String description;
    private Boolean enable = Boolean.TRUE;

    public ModuleConfigurationDTO(ContainerDTO container, ModuleDefinitionDTO moduleDefinition, String name, String description) {
        this.container = container;
        this.moduleDefinition = moduleDefinition;
        this.name = name;
        this.description = description;
    }

    /**
     * The wider form: the trailing values are options the client never sets (always null).
     */
    public ModuleConfigurationDTO(ContainerDTO container, ModuleDefinitionDTO moduleDefinition, String name, String description, Object... unset) {
        this(container, moduleDefinition, name, description);
    }

    /**
     * The widest form, with the id first: the third and the trailing values are never set.
     */
    public ModuleConfigurationDTO(Long id, ContainerDTO container, Object unset, ModuleDefinitionDTO moduleDefinition, String name, String description, Object... unsetRest) {
        this(container, moduleDefinition, name, description);
        setId(id);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public ContainerDTO getContainer() {
        return container;
    }

    public void setContainer(ContainerDTO container) {
        this.container = container;
    }

    public ModuleDefinitionDTO getModuleDefinition() {
        return moduleDefinition;
    }

    @Override
    public String toString() {
        return getId() + ":" + name;
    }
}
